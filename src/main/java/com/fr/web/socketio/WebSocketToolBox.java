/*
 * Sends socket.io events to one client session and lists connected session IDs, either on this
 * node alone or across a cluster. Each public call picks its implementation at call time. It uses
 * a cluster helper when that helper's RPC proxy exists, and otherwise the local Helper, which
 * talks to SocketIOServerFactory directly. approach() creates the proxy when the cluster ticket
 * comes up and onLeft() clears it, so outside a cluster every call stays local. There are two
 * cluster tickets: one builds its switcher synchronous and the other asynchronous, and each holds
 * its own proxy.
 */
package com.fr.web.socketio;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.BaseRPCTargetSwitcher;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcherFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.CastDiscardOwnInvokerHandler;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.third.socketio.BroadcastOperations;
import com.fr.third.socketio.SocketIOClient;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class WebSocketToolBox {
    /**
     * Local implementation, and also the target object that both cluster proxies are built around.
     */
    private static final WebSocketHelper SINGLE_IMPL = new Helper();
    private static final ClusterImpl CLUSTER_IMPL = new ClusterImpl(false);
    private static final ClusterImpl ASYNC_CLUSTER_IMPL = new ClusterImpl(true);

    private WebSocketToolBox() {
    }

    public static void sendEvent(String sessionID, String event, Object... data) {
        // Uses the "/system" namespace; the namespaced overload lets callers choose another.
        getHelper().sendEvent("/system", sessionID, event, data);
    }

    public static void singleSendEvent(String namespace, String sessionID, String event, Object... data) {
        // Always local and never goes through a cluster proxy, so only clients connected to this
        // node can receive the event.
        SINGLE_IMPL.sendEvent(namespace, sessionID, event, data);
    }

    /**
     * 向 sessionID 异步发送数据
     */
    public static void asyncSendEvent(String namespace, String sessionID, String event, Object... data) {
        getAsyncHelper().sendEvent(namespace, sessionID, event, data);
    }

    /**
     * 向 sessionID 发送数据
     */
    public static void sendEvent(String namespace, String sessionID, String event, Object... data) {
        getHelper().sendEvent(namespace, sessionID, event, data);
    }

    public static Set<String> getAllClientSessionID() {
        return getHelper().getAllClientID("/system");
    }

    public static Set<String> getAllClientSessionID(String namespace) {
        return getHelper().getAllClientID(namespace);
    }

    /**
     * Package-level access to the synchronous ticket, whose approach and onLeft callbacks set and
     * clear its proxy.
     */
    static ClusterTicket getClusterTicket() {
        return CLUSTER_IMPL;
    }

    static ClusterTicket getAsycClusterTicket() {
        return ASYNC_CLUSTER_IMPL;
    }

    private static WebSocketHelper getHelper() {
        // A non-null proxy is the only signal that cluster mode is active for synchronous calls.
        return CLUSTER_IMPL.proxy != null ? CLUSTER_IMPL : SINGLE_IMPL;
    }

    private static WebSocketHelper getAsyncHelper() {
        return ASYNC_CLUSTER_IMPL.proxy != null ? ASYNC_CLUSTER_IMPL : SINGLE_IMPL;
    }


    private static class Helper implements WebSocketHelper {

        public void sendEvent(String namespace, String sessionId, String event, Object... data) {
            // A blank id or event is logged and the call is dropped rather than thrown.
            if (StringUtils.isBlank(sessionId) || StringUtils.isBlank(event)) {
                FineLoggerFactory.getLogger().error("Invalid websocket client id or event.");
                return;
            }
            // UUID.fromString throws IllegalArgumentException for a non-blank id that is not in
            // UUID form, and that exception reaches the caller.
            SocketIOClient client = SocketIOServerFactory.getSocketIOClient(namespace, UUID.fromString(sessionId));
            if (client == null) {
                // A session that is not found in this namespace is only logged at debug level and
                // ignored.
                FineLoggerFactory.getLogger().debug("WebSocket client not found by id {}", sessionId);
                return;
            }
            client.sendEvent(event, data);
        }

        @Override
        public Set<String> getAllClientID(String namespace) {
            // Returns an empty set, never null, when the namespace has no broadcast operations or
            // no clients.
            Set<String> result = new HashSet<>();
            BroadcastOperations broadcastOperations = SocketIOServerFactory.getBroadcastOperations(namespace);
            if (broadcastOperations != null) {
                Collection<SocketIOClient> allClients = broadcastOperations.getClients();
                if (allClients != null && !allClients.isEmpty()) {
                    for (SocketIOClient client : allClients) {
                        result.add(client.getSessionId().toString());
                    }
                }
            }
            return result;
        }
    }

    private static class ClusterImpl extends ClusterTicketAdaptor implements WebSocketHelper {

        private final BaseRPCTargetSwitcher switcher;
        private volatile WebSocketHelper proxy;

        ClusterImpl(boolean async) {
            this.switcher = RPCTargetSwitcherFactory.getInstance().build(async);
        }

        public void sendEvent(String namespace, String sessionId, String event, Object... data) {
            // Switches the proxy to invoke all targets for this call, as opposed to the single
            // node that getAllClientID targets.
            switcher.setInvokeAll();
            proxy.sendEvent(namespace, sessionId, event, data);
        }

        @Override
        public Set<String> getAllClientID(String namespace) {
            Set<String> result = new HashSet<>();
            // Only nodes in Member state are asked. The switcher is pointed at each node before
            // its proxy call, so the nodes are queried one after another and their results merged,
            // with duplicate IDs collapsing in the HashSet.
            for (ClusterNode member : ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
                @Override
                public boolean accept(ClusterNode node) {
                    return node.getState() == ClusterNodeState.Member;
                }
            })) {
                switcher.setTarget(member.getID());
                Set<String> memberResult = proxy.getAllClientID(namespace);
                // A null reply from a node is skipped.
                if (memberResult != null) {
                    result.addAll(memberResult);
                }
            }
            return result;
        }

        @Override
        public void approach(ClusterToolKit kit) {
            // Builds the proxy around SINGLE_IMPL, so a remote call runs the local Helper on the
            // chosen node. The switcher picks the nodes for each call, and the invoker handler is
            // also given SINGLE_IMPL.
            this.proxy = kit.getRPCProxyFactory().newBuilder(SINGLE_IMPL)
                    .setCustomInvokeStrategy(switcher)
                    .setInvokerHandler(new CastDiscardOwnInvokerHandler(SINGLE_IMPL))
                    .build();
        }

        @Override
        public void onLeft() {
            // With the proxy cleared, getHelper or getAsyncHelper falls back to local delivery.
            proxy = null;
        }
    }
}
