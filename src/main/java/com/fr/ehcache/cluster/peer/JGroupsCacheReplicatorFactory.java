/*
 * Builds Ehcache event listeners that turn local cache changes into JGroupEventMessage objects and
 * send them to remote peers. The factory reads five boolean flags from the listener properties.
 * Each notify method checks its flag and whether the element or key can be serialized, then calls
 * replicate. Replicate either sends on the calling thread or queues the send on a lazily created
 * single-thread executor. The send step looks up the JGroups peer provider on the cache's own
 * manager at send time and hands each peer a one-item list.
 */
package com.fr.ehcache.cluster.peer;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.ehcache.cluster.JGroupEventMessage;
import com.fr.log.FineLoggerFactory;
import com.fr.third.net.sf.ehcache.CacheException;
import com.fr.third.net.sf.ehcache.CacheManager;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Element;
import com.fr.third.net.sf.ehcache.distribution.CacheManagerPeerProvider;
import com.fr.third.net.sf.ehcache.distribution.CachePeer;
import com.fr.third.net.sf.ehcache.distribution.CacheReplicator;
import com.fr.third.net.sf.ehcache.event.CacheEventListener;
import com.fr.third.net.sf.ehcache.event.CacheEventListenerFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于 JGroups 的缓存复制
 * Properties (all "true"/"false"): replicateAsynchronously, replicatePuts, replicateUpdates,
 * replicateUpdatesViaCopy, replicateRemovals. Changes are sent through the peers of the
 * {@link JGroupsCacheManagerPeerProviderFactory#SCHEME} provider of the cache's manager.
 */
public class JGroupsCacheReplicatorFactory extends CacheEventListenerFactory {

    /**
     * Every flag defaults to true when the properties are null or the value is missing or blank.
     */
    private static final String REPLICATE_ASYNCHRONOUSLY = "replicateAsynchronously";
    private static final String REPLICATE_PUTS = "replicatePuts";
    private static final String REPLICATE_UPDATES = "replicateUpdates";
    private static final String REPLICATE_UPDATES_VIA_COPY = "replicateUpdatesViaCopy";
    private static final String REPLICATE_REMOVALS = "replicateRemovals";

    @Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        return new JGroupsCacheReplicator(
                extract(properties, REPLICATE_ASYNCHRONOUSLY, true),
                extract(properties, REPLICATE_PUTS, true),
                extract(properties, REPLICATE_UPDATES, true),
                extract(properties, REPLICATE_UPDATES_VIA_COPY, true),
                extract(properties, REPLICATE_REMOVALS, true));
    }

    private static boolean extract(Properties properties, String key, boolean defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        String value = properties.getProperty(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        // Only "true", ignoring case and surrounding spaces, gives true. Any other text gives
        // false: " TRUE " is true, but "yes" is false.
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * One instance exists per listener creation or clone. Its flags are fixed, and its alive state
     * and executor belong to it alone.
     */
    private static class JGroupsCacheReplicator implements CacheReplicator {

        private final boolean async;
        private final boolean replicatePuts;
        private final boolean replicateUpdates;
        private final boolean replicateUpdatesViaCopy;
        private final boolean replicateRemovals;

        private volatile boolean alive = true;

        /**
         * Created on first asynchronous send. Access is guarded by the synchronized getExecutor
         * and dispose.
         */
        private ExecutorService executor;

        JGroupsCacheReplicator(boolean async, boolean replicatePuts, boolean replicateUpdates,
                               boolean replicateUpdatesViaCopy, boolean replicateRemovals) {
            this.async = async;
            this.replicatePuts = replicatePuts;
            this.replicateUpdates = replicateUpdates;
            this.replicateUpdatesViaCopy = replicateUpdatesViaCopy;
            this.replicateRemovals = replicateRemovals;
        }

        @Override
        public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
            if (replicatePuts && isReplicable(element)) {
                // Sends the whole element, so receivers store the value itself.
                replicate(cache, new JGroupEventMessage(JGroupEventMessage.PUT, (Serializable) element.getObjectKey(), element, cache.getName()));
            }
        }

        @Override
        public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
            if (!replicateUpdates || element == null) {
                return;
            }
            // Via copy, an update goes out as a PUT carrying the new value. Otherwise it goes out
            // as a REMOVE of the key, and receivers lose their entry instead of keeping an old
            // value.
            if (replicateUpdatesViaCopy) {
                if (isReplicable(element)) {
                    replicate(cache, new JGroupEventMessage(JGroupEventMessage.PUT, (Serializable) element.getObjectKey(), element, cache.getName()));
                }
            } else if (element.getObjectKey() instanceof Serializable) {
                // 不复制值时让其他节点失效
                replicate(cache, new JGroupEventMessage(JGroupEventMessage.REMOVE, (Serializable) element.getObjectKey(), null, cache.getName()));
            }
        }

        @Override
        public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
            // A removal with a null element or a key that is not Serializable is skipped without a
            // log entry.
            if (replicateRemovals && element != null && element.getObjectKey() instanceof Serializable) {
                replicate(cache, new JGroupEventMessage(JGroupEventMessage.REMOVE, (Serializable) element.getObjectKey(), null, cache.getName()));
            }
        }

        @Override
        public void notifyElementExpired(Ehcache cache, Element element) {
            // 各节点自行过期
        }

        @Override
        public void notifyElementEvicted(Ehcache cache, Element element) {
            // 各节点自行淘汰
        }

        @Override
        public void notifyRemoveAll(Ehcache cache) {
            if (replicateRemovals) {
                // Carries only the cache name, because the receiver clears that whole cache.
                replicate(cache, new JGroupEventMessage(JGroupEventMessage.REMOVE_ALL, null, null, cache.getName()));
            }
        }

        private boolean isReplicable(Element element) {
            if (element == null) {
                return false;
            }
            // Element.isSerializable checks both key and value. A non-serializable element is
            // logged and never sent, so peers keep their previous entry.
            if (!element.isSerializable()) {
                FineLoggerFactory.getLogger().warn("[Cache] Element with key {} is not serializable and is not replicated.", element.getObjectKey());
                return false;
            }
            return true;
        }

        private void replicate(final Ehcache cache, final JGroupEventMessage message) {
            // Once disposed, new changes are not sent, even in synchronous mode.
            if (!alive) {
                return;
            }
            // The single worker thread sends queued messages in submission order, and the cache
            // operation returns without waiting for the network.
            if (async) {
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        send(cache, message);
                    }
                });
            } else {
                // Synchronous mode makes the cache operation wait until every peer has been sent
                // the message.
                send(cache, message);
            }
        }

        private void send(Ehcache cache, JGroupEventMessage message) {
            // The manager and provider are looked up on every send. A cache without a manager, or
            // a manager without the JGroups provider, sends nothing.
            CacheManager manager = cache.getCacheManager();
            if (manager == null) {
                return;
            }
            CacheManagerPeerProvider provider = manager.getCacheManagerPeerProvider(JGroupsCacheManagerPeerProviderFactory.SCHEME);
            if (provider == null) {
                return;
            }
            // Each peer receives a one-message list, so changes are never batched here.
            List peers = provider.listRemoteCachePeers(cache);
            for (Object peer : peers) {
                try {
                    ((CachePeer) peer).send(Collections.singletonList(message));
                } catch (Exception e) {
                    // A failure on one peer is only logged. The remaining peers are still tried,
                    // and the cache operation does not fail.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }

        /**
         * Synchronized so that two threads making the first asynchronous send cannot create two
         * executors.
         */
        private synchronized ExecutorService getExecutor() {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("JGroupsCacheReplicator"));
            }
            return executor;
        }

        @Override
        public boolean isReplicateUpdatesViaCopy() {
            return replicateUpdatesViaCopy;
        }

        @Override
        public boolean notAlive() {
            return !alive;
        }

        @Override
        public boolean alive() {
            return alive;
        }

        @Override
        public synchronized void dispose() {
            alive = false;
            if (executor != null) {
                // Shutdown lets sends that are already queued run to completion, but the executor
                // accepts no new tasks. Clearing the field drops this replicator's reference to
                // it.
                executor.shutdown();
                executor = null;
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // A clone gets the same flags, is alive, and starts with no executor, so each clone
            // sends on its own thread.
            return new JGroupsCacheReplicator(async, replicatePuts, replicateUpdates, replicateUpdatesViaCopy, replicateRemovals);
        }
    }
}
