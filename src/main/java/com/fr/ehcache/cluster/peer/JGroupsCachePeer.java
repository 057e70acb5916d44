/*
 * Links a JGroups channel to an Ehcache cache manager in both directions. Outgoing changes leave
 * through send, as one message per list, to every other member or to one address. Incoming
 * messages arrive through receive and go through handle one item at a time. Bootstrap events go to
 * the bootstrap manager, and PUT, REMOVE and REMOVE_ALL go to the named cache from getCache. The
 * view helpers report the other members from the channel's current view. The per-element CachePeer
 * calls and the remote reads throw UnsupportedOperationException, so data moves only through these
 * messages.
 */
package com.fr.ehcache.cluster.peer;

import com.fr.ehcache.cluster.JGroupEventMessage;
import com.fr.ehcache.cluster.bootstrap.BootstrapManagerProvider;
import com.fr.ehcache.cluster.bootstrap.BootstrapRequest;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.Message;
import com.fr.third.jgroups.ReceiverAdapter;
import com.fr.third.jgroups.View;
import com.fr.third.net.sf.ehcache.CacheManager;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Element;
import com.fr.third.net.sf.ehcache.distribution.CachePeer;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基于 JGroups 的缓存节点
 * Sends cache changes to the other members of the channel and applies the changes it receives to
 * the caches of its cache manager, without replicating them again. Bootstrap messages are handed
 * to the bootstrap manager.
 */
public class JGroupsCachePeer extends ReceiverAdapter implements CachePeer {

    private static final String SCHEME = "jgroups://";

    private final JChannel channel;

    /**
     * Caches that incoming changes are applied to. When this is null, getCache returns null and
     * every non-bootstrap message is dropped.
     */
    private final CacheManager cacheManager;

    /**
     * Volatile because it may be set after the channel is already delivering messages on another
     * thread. Until it is set, bootstrap messages are ignored.
     */
    private volatile BootstrapManagerProvider bootstrapManager;

    public JGroupsCachePeer(JChannel channel, CacheManager cacheManager) {
        this.channel = channel;
        this.cacheManager = cacheManager;
    }

    public void setBootstrapManager(BootstrapManagerProvider bootstrapManager) {
        this.bootstrapManager = bootstrapManager;
    }

    public JChannel getChannel() {
        return channel;
    }

    /**
     * 发送给所有其他节点
     */
    @Override
    public void send(List eventMessages) throws RemoteException {
        send(null, eventMessages);
    }

    /**
     * 发送给指定节点，dest 为 null 时发送给所有其他节点
     *
     * @param dest          目标节点
     * @param eventMessages 消息
     */
    public void send(Address dest, List eventMessages) throws RemoteException {
        // A null or empty list sends nothing, so the channel is never called with an empty
        // payload.
        if (eventMessages == null || eventMessages.isEmpty()) {
            return;
        }
        ArrayList<JGroupEventMessage> messages = new ArrayList<JGroupEventMessage>(eventMessages.size());
        for (Object o : eventMessages) {
            // Every item must be a JGroupEventMessage. Any other object fails here with
            // ClassCastException before the try block, so it is not wrapped as a RemoteException
            // and nothing is sent.
            messages.add((JGroupEventMessage) o);
        }
        try {
            Message message = new Message(dest, messages);
            // 自己的改动已在本地生效，不需要再收到
            message.setTransientFlag(Message.TransientFlag.DONT_LOOPBACK);
            channel.send(message);
        } catch (Exception e) {
            // Any channel failure, such as a closed channel, is reported through the
            // RemoteException that the CachePeer contract declares. The cluster name is included.
            throw new RemoteException("Failed to send cache messages by " + channel.getClusterName(), e);
        }
    }

    @Override
    public void receive(Message msg) {
        Object object;
        try {
            object = msg.getObject();
        } catch (Exception e) {
            // A payload that cannot be read is logged and the whole message is dropped.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return;
        }
        if (!(object instanceof List)) {
            FineLoggerFactory.getLogger().warn("[Cache] Unknown cache message {} from {}.", object, msg.getSrc());
            return;
        }
        // Items that are not JGroupEventMessage are skipped silently.
        for (Object o : (List) object) {
            if (o instanceof JGroupEventMessage) {
                try {
                    // Each item is handled in its own try block, so one failing change is logged
                    // and the remaining items in the same list are still applied.
                    handle(msg.getSrc(), (JGroupEventMessage) o);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    private void handle(Address src, JGroupEventMessage message) {
        // The field is read once, so the null check and the call below use the same manager even
        // if setBootstrapManager runs concurrently.
        BootstrapManagerProvider bootstrap = bootstrapManager;
        switch (message.getEvent()) {
            case JGroupEventMessage.BOOTSTRAP_REQUEST:
                if (bootstrap != null) {
                    bootstrap.handleBootstrapRequest(new BootstrapRequest(src, message.getCacheName()));
                }
                return;
            case JGroupEventMessage.BOOTSTRAP_RESPONSE:
                if (bootstrap != null) {
                    bootstrap.handleBootstrapResponse(message);
                }
                return;
            case JGroupEventMessage.BOOTSTRAP_COMPLETE:
                if (bootstrap != null) {
                    bootstrap.handleBootstrapComplete(message);
                }
                return;
            case JGroupEventMessage.BOOTSTRAP_INCOMPLETE:
                if (bootstrap != null) {
                    bootstrap.handleBootstrapIncomplete(message);
                }
                return;
            default:
                break;
        }
        // Only non-bootstrap events get past the first switch. A message naming no cache, or a
        // cache this manager does not have, is dropped here.
        Ehcache cache = getCache(message.getCacheName());
        if (cache == null) {
            return;
        }
        switch (message.getEvent()) {
            case JGroupEventMessage.PUT:
                // A PUT without an element is ignored, not treated as a removal.
                if (message.getElement() != null) {
                    cache.put(message.getElement(), true);
                }
                break;
            case JGroupEventMessage.REMOVE:
                cache.remove(message.getKey(), true);
                break;
            case JGroupEventMessage.REMOVE_ALL:
                cache.removeAll(true);
                break;
            default:
                FineLoggerFactory.getLogger().warn("[Cache] Unknown cache event {}.", message);
        }
    }

    private Ehcache getCache(String cacheName) {
        // Guards both a missing cache name and a peer built without a manager.
        if (cacheName == null || cacheManager == null) {
            return null;
        }
        return cacheManager.getEhcache(cacheName);
    }

    @Override
    public void viewAccepted(View view) {
        FineLoggerFactory.getLogger().info("[Cache] Cache peer {} view accepted {}.", channel.getClusterName(), view);
    }

    /**
     * @return 除本节点外是否还有其他成员
     */
    public boolean hasOtherMembers() {
        View view = channel.getView();
        // The view includes this node, so a size above 1 means at least one other member. A null
        // view, before the channel is connected, gives false.
        return view != null && view.size() > 1;
    }

    /**
     * @return 除本节点外的成员
     */
    public List<Address> getOtherMembers() {
        View view = channel.getView();
        if (view == null) {
            return Collections.emptyList();
        }
        // The view's member list is copied so that removing this node's address leaves the view
        // untouched. For example, view [A, B, C] on node B gives [A, C].
        List<Address> members = new ArrayList<Address>(view.getMembers());
        members.remove(channel.getAddress());
        return members;
    }

    @Override
    public void put(Element element) throws IllegalArgumentException, IllegalStateException, RemoteException {
        // Throws the unchecked UnsupportedOperationException, not RemoteException. Callers must
        // use send(List) instead.
        throw new UnsupportedOperationException("JGroups cache peer replicates through send(List)");
    }

    @Override
    public boolean remove(Serializable key) throws IllegalStateException, RemoteException {
        throw new UnsupportedOperationException("JGroups cache peer replicates through send(List)");
    }

    @Override
    public void removeAll() throws RemoteException, IllegalStateException {
        throw new UnsupportedOperationException("JGroups cache peer replicates through send(List)");
    }

    @Override
    public String getName() throws RemoteException {
        return channel.getClusterName();
    }

    @Override
    public String getGuid() throws RemoteException {
        // String.valueOf turns a missing address, before connecting, into the text "null" instead
        // of throwing.
        return String.valueOf(channel.getAddress());
    }

    @Override
    public String getUrl() throws RemoteException {
        return SCHEME + channel.getClusterName() + "/" + channel.getAddress();
    }

    @Override
    public String getUrlBase() throws RemoteException {
        return SCHEME + channel.getClusterName();
    }

    @Override
    public List getKeys() throws RemoteException {
        throw new UnsupportedOperationException("Remote keys are not readable through a JGroups group");
    }

    @Override
    public Element getQuiet(Serializable key) throws RemoteException {
        throw new UnsupportedOperationException("Remote elements are not readable through a JGroups group");
    }

    @Override
    public List getElements(List keys) throws RemoteException {
        throw new UnsupportedOperationException("Remote elements are not readable through a JGroups group");
    }
}
