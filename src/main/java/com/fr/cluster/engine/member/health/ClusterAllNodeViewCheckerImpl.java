/*
 * Singleton that checks whether the cluster members agree and, after a suspended node recovers,
 * makes every node resync over RPC. Remote calls go through the static ClusterProxy ticket, whose
 * RPC proxy targets either one node or all of them. Until that proxy is built, calls fall back to
 * the local singleton. The replicated persistence and the node controller are set through fluent
 * setters and may be absent. Without them the local health check reports unhealthy and a local
 * catch-up does nothing. catchUpWithAfterUnSuspect holds a named FineLock for its whole
 * check-then-broadcast sequence.
 */
package com.fr.cluster.engine.member.health;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.engine.member.controller.ClusterNodeController;
import com.fr.cluster.engine.member.health.api.ClusterAllNodeViewChecker;
import com.fr.cluster.engine.member.persistence.ReplicatedPersistence;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.proxy.BaseRPCTargetSwitcher;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcherFactory;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.springframework.util.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ClusterAllNodeViewCheckerImpl implements ClusterAllNodeViewChecker {

    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile ClusterAllNodeViewCheckerImpl instance = null;
    private ReplicatedPersistence replicatedPersistence;
    private ClusterNodeController clusterNodeController;

    /**
     * Holds the shared RPC proxy and is exposed through getTicket; its switcher is retargeted on
     * every getProxy call.
     */
    private static final ClusterProxy TICKET = new ClusterProxy();

    private ClusterAllNodeViewCheckerImpl() {
    }

    public static ClusterAllNodeViewCheckerImpl getInstance() {
        if (instance == null) {
            synchronized (ClusterAllNodeViewCheckerImpl.class) {
                if (instance == null) {
                    instance = new ClusterAllNodeViewCheckerImpl();
                }
            }
        }
        return instance;
    }

    public static ClusterProxy getTicket() {
        return TICKET;
    }

    /**
     * A null or empty id both become null, which ClusterProxy treats as "call all nodes"; for
     * example, "" leads to SWITCHER.setInvokeAll().
     */
    private ClusterAllNodeViewChecker getProxy(String serverId) {
        if (StringUtils.isEmpty(serverId)) {
            return TICKET.getProxy(null);
        }
        return TICKET.getProxy(serverId);
    }

    /**
     * Returns this so the setters can be chained.
     */
    public ClusterAllNodeViewCheckerImpl replicatedPersistence(ReplicatedPersistence replicatedPersistence) {
        this.replicatedPersistence = replicatedPersistence;
        return this;
    }

    public ClusterAllNodeViewCheckerImpl clusterNodeController(ClusterNodeController clusterNodeController) {
        this.clusterNodeController = clusterNodeController;
        return this;
    }


    /**
     * Reports only what this node's replicated persistence records: false without persistence,
     * true when no states are stored, false if any node is Suspend; for example, {a: Member, b:
     * Suspend} gives false.
     */
    @Override
    public boolean checkConnectivityHealth() {
        if (replicatedPersistence == null) {
            return false;
        }
        Map<String, ClusterNodeState> nodeStates = replicatedPersistence.getNodeState();
        if (CollectionUtils.isEmpty(nodeStates)) {
            return true;
        }
        Collection<ClusterNodeState> states = nodeStates.values();
        for (ClusterNodeState state : states) {
            if (ClusterNodeState.Suspend.equals(state)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkAllNodeConnectivityHealth() {
        // A fresh detector is used, so its node-name fields start empty and no loop is started.
        ClusterMemberHealthDetector healthDetector = new ClusterMemberHealthDetector();
        try {
            //检测集群节点成员间的状态是一致的
            healthDetector.activeHealthDetect();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Cluster] Cluster members may have errors, Cluster is not health.");
            return false;
        }
        try {
            List<String> serverIds = getAllNodeIds();
            for (String nodeId : serverIds) {
                // getProxy points the switcher at this node, so each node evaluates its own
                // replicated state; the first false ends the loop.
                boolean health = getProxy(nodeId).checkConnectivityHealth();
                if (health == false) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
            FineLoggerFactory.getLogger().error("[Cluster] RPC failed, Cluster is not health.");
            return true;
        }
    }

    private List<String> getAllNodeIds() {
        return ClusterBridge.getView().listNodesIds();
    }

    /**
     * Invoked on each node by allNodeCatchUpWith; with no controller set it is a no-op.
     */
    @Override
    public void catchUpWith() {
        if (clusterNodeController == null) {
            return;
        }
        clusterNodeController.catchUpWith();
    }

    /**
     * Nodes are called one after another; an exception from one stops the loop and goes to the
     * caller, which logs it.
     */
    private void allNodeCatchUpWith() {
        List<String> serverIds = getAllNodeIds();
        for (String nodeId : serverIds) {
            getProxy(nodeId).catchUpWith();
        }
    }

    /**
     * 集群会发生异常，其中一些节点挂起，挂起后节点状态一直未变更。
     * 由于外部所致，异常已解决了。
     * <p>
     * 当前节点需要重新统一广播所有节点进行一次业务数据RPC同步
     */
    @Override
    public void catchUpWithAfterUnSuspect(ClusterNode node) {
        //加锁
        lockViaFineLock();
        // The lock is taken before try, so unlock in finally runs only once the lock is held.
        try {
            boolean health = this.checkAllNodeConnectivityHealth();
            // The broadcast catch-up runs only when both the heartbeat comparison and the per-node
            // checks pass.
            if (health) {
                FineLoggerFactory.getLogger().info("[Cluster] Cluster resume from error status. Start to catch up with...");
                allNodeCatchUpWith();
                FineLoggerFactory.getLogger().info("[Cluster] Cluster resume from error status. Catch up with success.");
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Cluster] Catch up with after unSuspect failed.");
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            //解锁
            unlockViaFineLock();
        }
    }

    private void lockViaFineLock() {
        if (FineLoggerFactory.getLogger().isDebugEnabled())
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} locking.", ClusterAllNodeViewCheckerImpl.class.getName());
        getFineLock().lock();
        if (FineLoggerFactory.getLogger().isDebugEnabled())
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} locked.", ClusterAllNodeViewCheckerImpl.class.getName());
    }

    private void unlockViaFineLock() {
        if (FineLoggerFactory.getLogger().isDebugEnabled())
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} unlocking.", ClusterAllNodeViewCheckerImpl.class.getName());
        getFineLock().unlock();
        if (FineLoggerFactory.getLogger().isDebugEnabled())
            FineLoggerFactory.getLogger().debug("[Cluster] Fine lock: {} unlocked.", ClusterAllNodeViewCheckerImpl.class.getName());
    }

    /**
     * The lock name is always this class name, so lock and unlock act on the same named lock.
     */
    private FineLock getFineLock() {
        return FineCollections.getInstance().getClient().getLock(ClusterAllNodeViewCheckerImpl.class.getName());
    }

    /**
     * Ticket whose lifecycle builds and clears the RPC proxy: beforeJoin locks, approach builds,
     * afterJoin unlocks, onLeft resets.
     */
    private static class ClusterProxy extends ClusterTicketAdaptor {
        /**
         * Null before approach and after onLeft; while null, getProxy returns the local singleton.
         */
        private volatile ClusterAllNodeViewChecker proxy = null;
        /**
         * A single static switcher shared by all calls; getProxy sets either all nodes or one
         * target on it before each use.
         */
        private static final BaseRPCTargetSwitcher SWITCHER
                = RPCTargetSwitcherFactory.getInstance().build(false);
        private volatile ClusterLock lock;

        @Override
        public void beforeJoin() {
            // The cluster lock is held from here through approach until afterJoin releases it.
            lock = ClusterBridge.getLockFactory().get(ClusterProxy.class);
            lock.lock();
        }

        @Override
        public void approach(ClusterToolKit toolKit) {
            // The proxy wraps the local singleton and uses the shared switcher and the held lock;
            // 5 * 60 * 1000 gives a 300,000 ms timeout, that is five minutes.
            proxy = (ClusterAllNodeViewChecker) toolKit.getRPCProxyFactory()
                    .newBuilder(ClusterAllNodeViewCheckerImpl.getInstance())
                    .setCustomInvokeStrategy(SWITCHER)
                    .setClusterLock(lock)
                    .setTimeout(5 * 60 * 1000L).build();
        }

        @Override
        public void afterJoin() {
            lock.unlock();
        }

        @Override
        public void onLeft() {
            // Clearing the proxy makes later calls fall back to the local instance.
            proxy = null;
            lock = null;
        }

        private ClusterAllNodeViewChecker getProxy(String serverId) {
            if (proxy == null) {
                return ClusterAllNodeViewCheckerImpl.getInstance();
            }
            // 未指定节点时调用全部节点
            if (StringUtils.isEmpty(serverId)) {
                SWITCHER.setInvokeAll();
            } else {
                SWITCHER.setTarget(serverId);
            }
            return proxy;
        }
    }
}
