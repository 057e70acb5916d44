/*
 * Plugs a JGroups peer provider into Ehcache replication. createCachePeerProvider reads two
 * optional properties and returns a provider. On init, that provider builds a channel, wires the
 * peer and bootstrap manager to each other, connects under the cache manager's name and starts
 * listening for added caches. Each cache added later, and each existing cache on
 * sendBootstrapRequest, leads to a request to the first other member and a blocking wait of up to
 * 30 seconds. Bootstrap messages arriving from other nodes are forwarded to the bootstrap manager.
 */
package com.fr.ehcache.cluster.peer;

import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.ehcache.cluster.JGroupEventMessage;
import com.fr.ehcache.cluster.JGroupsCacheManagerEventHandler;
import com.fr.ehcache.cluster.bootstrap.BootstrapManagerProvider;
import com.fr.ehcache.cluster.bootstrap.DefaultBootstrapManager;
import com.fr.invoke.ClassFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.JChannel;
import com.fr.third.net.sf.ehcache.CacheException;
import com.fr.third.net.sf.ehcache.CacheManager;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Status;
import com.fr.third.net.sf.ehcache.distribution.CacheManagerPeerProvider;
import com.fr.third.net.sf.ehcache.distribution.CacheManagerPeerProviderFactory;
import com.fr.third.net.sf.ehcache.event.CacheManagerEventListener;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * 基于 JGroups 的缓存节点发现
 * Properties: {@code ProtocolStackType} names the protocol stack of the channel (GENERAL_CACHE by
 * default) and {@code BootstrapManagerProvider} the class serving bootstrap requests
 * ({@link DefaultBootstrapManager} by default). Each cache manager gets its own channel, joined
 * under the manager's name.
 */
public class JGroupsCacheManagerPeerProviderFactory extends CacheManagerPeerProviderFactory {

    public static final String SCHEME = "JGroups";

    private static final String PROTOCOL_STACK_TYPE = "ProtocolStackType";

    private static final String BOOTSTRAP_MANAGER_PROVIDER = "BootstrapManagerProvider";

    /**
     * Upper limit on how long one requestBootstrap call blocks its caller.
     */
    private static final long BOOTSTRAP_WAIT_MILLIS = 30000L;

    @Override
    public CacheManagerPeerProvider createCachePeerProvider(CacheManager cacheManager, Properties properties) {
        ProtocolStackType type = ProtocolStackType.GENERAL_CACHE;
        String typeName = trim(properties, PROTOCOL_STACK_TYPE);
        if (StringUtils.isNotEmpty(typeName)) {
            // The value is trimmed first; an unknown name makes valueOf throw
            // IllegalArgumentException, which is not caught here, so provider creation fails.
            type = ProtocolStackType.valueOf(typeName);
        }
        BootstrapManagerProvider bootstrapManager = createBootstrapManager(trim(properties, BOOTSTRAP_MANAGER_PROVIDER));
        return new JGroupsCacheManagerPeerProvider(cacheManager, type, bootstrapManager);
    }

    /**
     * Null properties or a missing key give null, which the callers treat as unset.
     */
    private static String trim(Properties properties, String key) {
        if (properties == null) {
            return null;
        }
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    private static BootstrapManagerProvider createBootstrapManager(String className) {
        if (StringUtils.isEmpty(className)) {
            return new DefaultBootstrapManager();
        }
        try {
            // The class needs a public no-argument constructor and must implement
            // BootstrapManagerProvider; any failure, including a bad cast, is logged and the
            // default manager is used instead.
            return (BootstrapManagerProvider) ClassFactory.getInstance().classForName(className).newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new DefaultBootstrapManager();
        }
    }

    /**
     * 缓存节点：打开通道、加入集群，新缓存加入时向其他节点请求已有元素
     */
    private static class JGroupsCacheManagerPeerProvider extends JGroupsCacheManagerEventHandler implements CacheManagerPeerProvider {

        private final ProtocolStackType type;

        private final BootstrapManagerProvider bootstrapManager;

        private volatile JChannel channel;

        private volatile JGroupsCachePeer cachePeer;

        /**
         * Forwards cache added and removed events to this provider; its status only tracks init
         * and dispose.
         */
        private final CacheManagerEventListener cacheListener = new CacheManagerEventListener() {

            private volatile Status status = Status.STATUS_UNINITIALISED;

            @Override
            public void init() throws CacheException {
                status = Status.STATUS_ALIVE;
            }

            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public void dispose() throws CacheException {
                status = Status.STATUS_SHUTDOWN;
            }

            @Override
            public void notifyCacheAdded(String cacheName) {
                handleCacheAdded(cacheName);
            }

            @Override
            public void notifyCacheRemoved(String cacheName) {
                handleCacheRemoved(cacheName);
            }
        };

        /**
         * Only stores its arguments; no channel exists until init.
         */
        JGroupsCacheManagerPeerProvider(CacheManager cacheManager, ProtocolStackType type, BootstrapManagerProvider bootstrapManager) {
            this.type = type;
            this.bootstrapManager = bootstrapManager;
            setCacheManager(cacheManager);
        }

        @Override
        public void init() {
            // The bootstrap manager gets the peer before the receiver is set and the channel
            // connects, so messages that arrive just after joining find it wired. The fields are
            // assigned only after connect succeeds, and any failure is rethrown as CacheException.
            try {
                String clusterName = getCacheManager().getName();
                JChannel channel = JChannelFactory.build(type);
                JGroupsCachePeer peer = new JGroupsCachePeer(channel, getCacheManager());
                bootstrapManager.setClusterName(clusterName);
                bootstrapManager.setCacheManager(getCacheManager());
                bootstrapManager.setCachePeer(peer);
                peer.setBootstrapManager(bootstrapManager);
                channel.setReceiver(peer);
                channel.connect(clusterName);
                this.channel = channel;
                this.cachePeer = peer;
                // The listener is registered last, so caches that already existed are bootstrapped
                // only through sendBootstrapRequest.
                getCacheManager().getCacheManagerEventListenerRegistry().registerListener(cacheListener);
                FineLoggerFactory.getLogger().info("[Cache] Cache peer {} joined with {}.", clusterName, channel.getAddress());
            } catch (Exception e) {
                throw new CacheException("Failed to create JGroups cache peer for " + getCacheManager().getName(), e);
            }
        }

        @Override
        public void registerPeer(String rmiUrl) {
            // JGroups 自己维护成员，不需要登记
        }

        @Override
        public void unregisterPeer(String rmiUrl) {
            // JGroups 自己维护成员，不需要登记
        }

        @Override
        public List listRemoteCachePeers(Ehcache cache) throws CacheException {
            JGroupsCachePeer peer = cachePeer;
            // When any other member exists, the single peer object stands for all of them; an
            // empty list means there is nothing to replicate to.
            if (peer == null || !peer.hasOtherMembers()) {
                return Collections.emptyList();
            }
            return Collections.singletonList(peer);
        }

        @Override
        public long getTimeForClusterToForm() {
            // Zero means there is no wait for the cluster to form.
            return 0;
        }

        @Override
        public String getScheme() {
            return SCHEME;
        }

        @Override
        public void dispose() throws CacheException {
            // Stops listening and releases bootstrap waiters, then clears the fields before
            // destroying the channel, so concurrent readers see null rather than a destroyed
            // channel.
            getCacheManager().getCacheManagerEventListenerRegistry().unregisterListener(cacheListener);
            bootstrapManager.dispose();
            JChannel current = channel;
            channel = null;
            cachePeer = null;
            if (current != null) {
                JChannelFactory.destroyChannel(current);
            }
        }

        @Override
        public void sendBootstrapResponse(JGroupEventMessage message) {
            bootstrapManager.sendBootstrapResponse(message);
        }

        @Override
        public void handleBootstrapResponse(JGroupEventMessage message) {
            bootstrapManager.handleBootstrapResponse(message);
        }

        /**
         * 为所有已有缓存请求同步
         */
        @Override
        public void sendBootstrapRequest() {
            // Caches are requested one after another, so the waits add up: three slow caches can
            // block for up to 90 seconds.
            for (String cacheName : getCacheManager().getCacheNames()) {
                requestBootstrap(cacheName);
            }
        }

        @Override
        public void handleCacheAdded(String cacheName) {
            requestBootstrap(cacheName);
        }

        @Override
        public void handleCacheRemoved(String cacheName) {
            // Removal is only logged; nothing is sent to other nodes.
            FineLoggerFactory.getLogger().debug("[Cache] Cache {} removed from {}.", cacheName, getCacheManager().getName());
        }

        /**
         * 向第一个其他节点请求缓存的已有元素，并等待其完成
         */
        private void requestBootstrap(String cacheName) {
            // With no peer or no other member, for example on the first node of a cluster, nothing
            // is requested.
            JGroupsCachePeer peer = cachePeer;
            if (peer == null) {
                return;
            }
            List<Address> others = peer.getOtherMembers();
            if (others.isEmpty()) {
                return;
            }
            try {
                // Only the default manager has registerBootstrapRequest; with another
                // implementation nothing is registered here, and that class decides what
                // waitForCompleteBootstrap waits for.
                if (bootstrapManager instanceof DefaultBootstrapManager) {
                    ((DefaultBootstrapManager) bootstrapManager).registerBootstrapRequest(cacheName);
                }
                // Only the first of the other members is asked, in the order getOtherMembers
                // returns them.
                peer.send(others.get(0), Collections.singletonList(
                        new JGroupEventMessage(JGroupEventMessage.BOOTSTRAP_REQUEST, null, null, cacheName)));
                // With the default manager this waits for every registered cache, not only this
                // one; a timeout is only logged, and the cache keeps whatever arrived.
                if (!bootstrapManager.waitForCompleteBootstrap(BOOTSTRAP_WAIT_MILLIS)) {
                    FineLoggerFactory.getLogger().warn("[Cache] Bootstrap of cache {} did not complete in time.", cacheName);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
