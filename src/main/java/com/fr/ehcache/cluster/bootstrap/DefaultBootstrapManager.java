/*
 * Handles both sides of cache bootstrap. On the serving side, each request is queued on a lazily
 * created fixed pool, where respond sends the cache's live serializable elements in batches and
 * ends with a complete marker, or with an incomplete marker if the cache is missing or sending
 * fails. On the requesting side, cache names are held in waitingCaches, and
 * waitForCompleteBootstrap blocks on completeLock until complete or incomplete messages have
 * removed them all or time runs out. The peer, cache manager and cluster name come through
 * setters; a request that runs while the peer is unset is dropped without any reply.
 */
package com.fr.ehcache.cluster.bootstrap;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.ehcache.cluster.JGroupEventMessage;
import com.fr.ehcache.cluster.ThreadNamingRunnable;
import com.fr.ehcache.cluster.peer.JGroupsCachePeer;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Address;
import com.fr.third.net.sf.ehcache.CacheManager;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 默认的缓存启动同步管理
 * Serves requests of other nodes by sending every element of the requested cache, in chunks,
 * followed by a complete message; and on the requesting side puts the received elements into the
 * local cache without replicating them again.
 */
public class DefaultBootstrapManager implements BootstrapManagerProvider {

    private static final int DEFAULT_THREADS = 1;

    /**
     * Each send carries at most 100 messages, and the complete marker rides in the last batch, so
     * 250 elements go out as 100, 100 and 51 messages.
     */
    private static final int CHUNK_SIZE = 100;

    /**
     * The volatile fields are set by the owning provider and read on pool threads; respond copies
     * them into locals so one call uses one value throughout.
     */
    private volatile String clusterName;

    private volatile JGroupsCachePeer cachePeer;

    private volatile CacheManager cacheManager;

    /**
     * Read only when the pool is created, so a new count takes effect after dispose or before
     * first use.
     */
    private volatile int bootstrapThreads = DEFAULT_THREADS;

    /**
     * Guarded by this instance's monitor, through getExecutor and dispose.
     */
    private ExecutorService executor;

    /**
     * 正在回复的请求数
     */
    private final AtomicInteger pendingRequests = new AtomicInteger();

    /**
     * 本节点发出、尚未完成的同步
     */
    private final Set<String> waitingCaches = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Waiters and finish both synchronize on this lock, so a removal and its notifyAll cannot fall
     * between a waiter's emptiness check and its wait.
     */
    private final Object completeLock = new Object();

    @Override
    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    @Override
    public void setCachePeer(JGroupsCachePeer peer) {
        this.cachePeer = peer;
    }

    @Override
    public void setCacheManager(CacheManager manager) {
        this.cacheManager = manager;
    }

    @Override
    public void setBootstrapThreads(int number) {
        // Zero or negative counts are ignored and the previous value is kept.
        if (number > 0) {
            this.bootstrapThreads = number;
        }
    }

    /**
     * 记录一个发出的同步请求，直到收到完成或未完成消息
     *
     * @param cacheName 缓存名
     */
    public void registerBootstrapRequest(String cacheName) {
        // Must run before the request is sent; otherwise a fast reply could run finish first, and
        // the name would then wait until timeout.
        waitingCaches.add(cacheName);
    }

    @Override
    public boolean waitForCompleteBootstrap(long waitMillis) {
        // Waits for every registered cache, not just one. The deadline is fixed up front, so
        // wakeups for other caches only shorten the rest of the wait: with 30000 ms, waking at
        // 10000 leaves 20000.
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (completeLock) {
            while (!waitingCaches.isEmpty()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    completeLock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports whether everything had finished.
                    Thread.currentThread().interrupt();
                    return waitingCaches.isEmpty();
                }
            }
        }
        return true;
    }

    @Override
    public boolean isPendingBootstrapRequests() {
        return pendingRequests.get() > 0;
    }

    @Override
    public void handleBootstrapRequest(final BootstrapRequest request) {
        // Counted before submitting, so isPendingBootstrapRequests is true at once; the count
        // drops in finally even if respond throws.
        pendingRequests.incrementAndGet();
        getExecutor().submit(new ThreadNamingRunnable("-bootstrap-" + request.getCacheName()) {
            @Override
            public void runInternal() {
                try {
                    respond(request);
                } finally {
                    pendingRequests.decrementAndGet();
                }
            }
        });
    }

    /**
     * Sends only to the requester. A missing peer means nothing is sent, and the requester waits
     * until its timeout.
     */
    private void respond(BootstrapRequest request) {
        String cacheName = request.getCacheName();
        Address requester = request.getRequester();
        CacheManager manager = cacheManager;
        JGroupsCachePeer peer = cachePeer;
        if (peer == null) {
            return;
        }
        // A missing cache manager is handled the same way as a missing cache.
        Ehcache cache = manager == null ? null : manager.getEhcache(cacheName);
        try {
            if (cache == null) {
                peer.send(requester, Collections.singletonList(new JGroupEventMessage(JGroupEventMessage.BOOTSTRAP_INCOMPLETE, null, null, cacheName)));
                return;
            }
            List<JGroupEventMessage> chunk = new ArrayList<JGroupEventMessage>(CHUNK_SIZE);
            for (Object key : cache.getKeys()) {
                // getQuiet reads without touching access statistics. Missing, expired and
                // non-serializable elements are skipped, and each key is cast to Serializable.
                Element element = cache.getQuiet(key);
                if (element == null || element.isExpired() || !element.isSerializable()) {
                    continue;
                }
                chunk.add(new JGroupEventMessage(JGroupEventMessage.BOOTSTRAP_RESPONSE, (Serializable) key, element, cacheName));
                if (chunk.size() >= CHUNK_SIZE) {
                    peer.send(requester, chunk);
                    chunk = new ArrayList<JGroupEventMessage>(CHUNK_SIZE);
                }
            }
            // The marker joins whatever batch is left, so an empty cache still gets exactly one
            // message.
            chunk.add(new JGroupEventMessage(JGroupEventMessage.BOOTSTRAP_COMPLETE, null, null, cacheName));
            peer.send(requester, chunk);
            FineLoggerFactory.getLogger().debug("[Cache] Bootstrap of {} in {} sent to {}.", cacheName, clusterName, requester);
        } catch (Exception e) {
            // Batches already sent stay applied on the requester; the incomplete marker lets it
            // stop waiting.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            try {
                peer.send(requester, Collections.singletonList(new JGroupEventMessage(JGroupEventMessage.BOOTSTRAP_INCOMPLETE, null, null, cacheName)));
            } catch (Exception ignore) {
                FineLoggerFactory.getLogger().error(ignore.getMessage(), ignore);
            }
        }
    }

    @Override
    public void sendBootstrapResponse(JGroupEventMessage message) {
        JGroupsCachePeer peer = cachePeer;
        if (peer == null || message == null) {
            return;
        }
        try {
            // Uses the send overload without an address, unlike respond, which targets the
            // requester.
            peer.send(Collections.singletonList(message));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void handleBootstrapComplete(JGroupEventMessage message) {
        FineLoggerFactory.getLogger().debug("[Cache] Bootstrap of {} in {} complete.", message.getCacheName(), clusterName);
        finish(message.getCacheName());
    }

    @Override
    public void handleBootstrapIncomplete(JGroupEventMessage message) {
        FineLoggerFactory.getLogger().warn("[Cache] Bootstrap of {} in {} incomplete.", message.getCacheName(), clusterName);
        finish(message.getCacheName());
    }

    /**
     * Removing a name that was never registered is harmless; notifyAll wakes every waiter so each
     * one checks the set again.
     */
    private void finish(String cacheName) {
        synchronized (completeLock) {
            waitingCaches.remove(cacheName);
            completeLock.notifyAll();
        }
    }

    @Override
    public void handleBootstrapResponse(JGroupEventMessage message) {
        CacheManager manager = cacheManager;
        // Messages that carry no element are ignored.
        if (manager == null || message.getElement() == null) {
            return;
        }
        Ehcache cache = manager.getEhcache(message.getCacheName());
        if (cache == null) {
            return;
        }
        // 本地已有的元素更新，不覆盖
        if (cache.getQuiet(message.getElement().getObjectKey()) == null) {
            // In Ehcache, the true argument suppresses notifying cache replicators.
            cache.put(message.getElement(), true);
        }
    }

    private synchronized ExecutorService getExecutor() {
        // Recreated after dispose, so the manager can serve requests again.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(bootstrapThreads, new NamedThreadFactory("CacheBootstrap"));
        }
        return executor;
    }

    @Override
    public synchronized void dispose() {
        if (executor != null) {
            // shutdownNow interrupts responses in progress and drops queued ones.
            executor.shutdownNow();
            executor = null;
        }
        // Releases local waiters so nothing blocks after disposal.
        finishAll();
    }

    private void finishAll() {
        synchronized (completeLock) {
            waitingCaches.clear();
            completeLock.notifyAll();
        }
    }
}
