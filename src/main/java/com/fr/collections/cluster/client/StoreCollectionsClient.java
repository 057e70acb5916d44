/*
 * Hands out store-backed distributed atomics, maps, lists, sets, queues, locks, semaphores and
 * limiters, all built around this client. Apart from multi-locks, each gets the single store pool.
 * Atomics, maps, lists, sets, queues and expirable items are new on every call, while cache maps,
 * limiters and locks and semaphores are cached per name in maps that init recreates. init also
 * starts a one-thread daemon executor, a hashed wheel timer and a lock-channel subscription;
 * destroy force-unlocks cached locks and stops these. Created objects reach the timer through
 * newTimeout, the channel through getLockChannel, and scripts through getScriptById.
 */
package com.fr.collections.cluster.client;

import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.api.FineCacheMap;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineExpirableItem;
import com.fr.collections.api.FineList;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FineMultiLock;
import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.api.FineQueue;
import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.api.FineSet;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.cluster.pubsub.HierarchicalChannel;
import com.fr.collections.cluster.pubsub.HierarchicalPubSub;
import com.fr.collections.cluster.redis.FineRedisObject;
import com.fr.collections.cluster.redis.RedisAtomicInteger;
import com.fr.collections.cluster.redis.RedisAtomicLong;
import com.fr.collections.cluster.redis.RedisBoundedBlockingQueue;
import com.fr.collections.cluster.redis.RedisCacheMap;
import com.fr.collections.cluster.redis.RedisExpirableItem;
import com.fr.collections.cluster.redis.RedisList;
import com.fr.collections.cluster.redis.RedisMap;
import com.fr.collections.cluster.redis.RedisPermitExpirableSemaphore;
import com.fr.collections.cluster.redis.RedisQueue;
import com.fr.collections.cluster.redis.RedisRateLimiter;
import com.fr.collections.cluster.redis.RedisSemaphore;
import com.fr.collections.cluster.redis.RedisSet;
import com.fr.collections.cluster.redis.RedisTokenLimiter;
import com.fr.collections.cluster.redis.lock.RedisLock;
import com.fr.collections.cluster.redis.lock.RedisMultiLock;
import com.fr.collections.cluster.redis.lock.RedisReadWriteLock;
import com.fr.collections.cluster.redis.lock.RedisRecursiveReadWriteLock;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.collections.config.redis.RedisScriptBeanReader;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.third.org.apache.commons.lang3.concurrent.BasicThreadFactory;

import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StoreCollectionsClient implements FineCollectionClient {
    /**
     * Slots in the timer wheel; with a 100 ms tick one turn of the wheel covers 102.4 seconds, and
     * longer delays simply wait extra turns.
     */
    private static final int TICKS_PER_WHEEL = 1024;
    private RedisCollectionConfig config;
    /**
     * Cache maps by name; clear() empties this map and no other.
     */
    private Map<String, FineRedisObject> cacheObjects;
    private Map<String, FineRedisObject> rateLimiters;
    private Map<String, FineRedisObject> tokenLimiters;
    /**
     * Protected so the cluster subclass can store its own lock type; destroyLock force-unlocks
     * whatever is held here.
     */
    protected Map<String, FineLock> locks;
    private Map<String, FineReadWriteLock> readWriteLocks;
    private Map<String, FineMultiLock> multiLocks;
    private Map<String, FineRecursiveReadWriteLock> recursiveReadWriteLockMap;
    private Map<String, FineSemaphore> semaphores;
    private Map<String, FinePermitExpirableSemaphore> expirableSemaphore;
    private FineStorePool pool;
    private RedisScriptBeanReader redisScriptBeanReader;
    /**
     * Created by initTimer and stopped by destroyTimer; once stopped, newTimeout falls back to
     * dummyTimeout.
     */
    private HashedWheelTimer timer;
    private HierarchicalChannel lockChannel;
    private HierarchicalPubSub lockPubSub;
    /**
     * A non-null value marks that init has already run, which makes a later init destroy the
     * previous resources first.
     */
    private ScheduledExecutorService executorService;

    /**
     * Returned when the timer rejects a task: it reports neither expired nor cancelled, cancel()
     * returns false, and timer() and task() give null.
     */
    private final Timeout dummyTimeout = new Timeout() {
        @Override
        public Timer timer() {
            return null;
        }

        @Override
        public TimerTask task() {
            return null;
        }

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean cancel() {
            return false;
        }
    };

    /**
     * Leaves every field null; setConfig or envChange must run init before any factory, or the
     * cache map lookups throw NullPointerException.
     */
    public StoreCollectionsClient() {
    }

    public StoreCollectionsClient(RedisCollectionConfig config) {
        init(config);
    }

    /**
     * Builds a fresh handle on every call, so two calls with one name give distinct objects over
     * the same stored name.
     */
    @Override
    public FineAtomicInteger getAtomicInteger(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisAtomicInteger(collectionName, this, redisClient);
    }

    @Override
    public FineAtomicLong getAtomicLong(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisAtomicLong(collectionName, this, redisClient);
    }

    @Override
    public <K, V> FineMap<K, V> getMap(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisMap<K, V>(collectionName, this, config, redisClient);
    }

    /**
     * The whole method holds the client monitor, so check and put cannot interleave; the cast is
     * unchecked, so asking for an existing name with other key or value types only fails later,
     * when entries are used.
     */
    @Override
    public synchronized <K, V> FineCacheMap<K, V> getCacheMap(String collectionName) {
        nameCheck(collectionName);
        if (!cacheObjects.containsKey(collectionName)) {
            FineStorePool redisClient = getRedisClient(collectionName);
            RedisCacheMap<K, V> cacheMap = new RedisCacheMap<K, V>(collectionName, this, config, redisClient);
            cacheObjects.put(collectionName, cacheMap);
            return cacheMap;
        }
        return (FineCacheMap<K, V>) cacheObjects.get(collectionName);
    }

    @Override
    public <V> FineList<V> getList(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisList<>(collectionName, this, redisClient);
    }

    @Override
    public <V> FineSet<V> getSet(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisSet<>(collectionName, this, redisClient);
    }

    @Override
    public <V> FineQueue<V> getQueue(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisQueue<V>(collectionName, this, redisClient);
    }

    /**
     * Only RedisRateLimiter instances are put into this map, so the cast on the cached value
     * holds.
     */
    @Override
    public synchronized FineRateLimiter getRateLimiter(String collectionName) {
        nameCheck(collectionName);
        if (!rateLimiters.containsKey(collectionName)) {
            FineStorePool redisClient = getRedisClient(collectionName);
            RedisRateLimiter rateLimiter = new RedisRateLimiter(collectionName, this, redisClient);
            rateLimiters.put(collectionName, rateLimiter);
            return rateLimiter;
        }
        return (RedisRateLimiter) rateLimiters.get(collectionName);
    }

    /**
     * The first containsKey skips the monitor once the name is cached; the second, inside it,
     * stops two racing threads from each creating and storing a limiter.
     */
    @Override
    public FineTokenLimiter getTokenLimiter(String collectionName) {
        nameCheck(collectionName);
        if (!tokenLimiters.containsKey(collectionName)) {
            synchronized (this) {
                if (!tokenLimiters.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisTokenLimiter tokenLimiter = new RedisTokenLimiter(collectionName, this, redisClient);
                    tokenLimiters.put(collectionName, tokenLimiter);
                }
            }
        }
        return (RedisTokenLimiter) tokenLimiters.get(collectionName);
    }

    /**
     * The given config is used only when the name is new; if a limiter already exists, even one
     * made by the one-argument overload, it is returned and this config is ignored.
     */
    @Override
    public FineTokenLimiter getTokenLimiter(String collectionName, FineTokenLimiterConfig config) {
        nameCheck(collectionName);
        if (!tokenLimiters.containsKey(collectionName)) {
            synchronized (this) {
                if (!tokenLimiters.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisTokenLimiter tokenLimiter = new RedisTokenLimiter(collectionName, this, redisClient, config);
                    tokenLimiters.put(collectionName, tokenLimiter);
                }
            }
        }
        return (RedisTokenLimiter) tokenLimiters.get(collectionName);
    }

    /**
     * There is no name check here: a null name reaches ConcurrentHashMap.containsKey, which throws
     * NullPointerException rather than InvalidParameterException.
     */
    @Override
    public FineLock getLock(String collectionName) {
        if (!locks.containsKey(collectionName)) {
            synchronized (this) {
                if (!locks.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisLock rLock = new RedisLock(collectionName, this, redisClient);
                    locks.put(collectionName, rLock);
                }
            }
        }
        return locks.get(collectionName);
    }

    @Override
    public FineReadWriteLock getReadWriteLock(String collectionName) {
        nameCheck(collectionName);
        if (!readWriteLocks.containsKey(collectionName)) {
            synchronized (this) {
                if (!readWriteLocks.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisReadWriteLock rLock = new RedisReadWriteLock(collectionName, this, redisClient);
                    readWriteLocks.put(collectionName, rLock);
                }
            }
        }
        return readWriteLocks.get(collectionName);
    }

    /**
     * The parameter hides the locks field; the list is used only on the first call for a name, and
     * later calls return the cached multi-lock even with a different list.
     */
    @Override
    public FineMultiLock getMultiLock(String collectionName, List<FineLock> locks) {
        nameCheck(collectionName);
        if (!multiLocks.containsKey(collectionName)) {
            synchronized (this) {
                if (!multiLocks.containsKey(collectionName)) {
                    RedisMultiLock rLock = new RedisMultiLock(locks);
                    multiLocks.put(collectionName, rLock);
                }
            }
        }
        return multiLocks.get(collectionName);
    }

    /**
     * The names are joined into one path key, for example ("a", "b") gives "/a/b", and an empty
     * array gives the empty string as its key.
     */
    @Override
    public FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... names) {
        if (names == null) {
            throw new InvalidParameterException("collection table name Invalid");
        } else {
            String collectionName = nameFromPath(names);
            if (!recursiveReadWriteLockMap.containsKey(collectionName)) {
                synchronized (this) {
                    if (!recursiveReadWriteLockMap.containsKey(collectionName)) {
                        FineStorePool redisClient = getRedisClient(collectionName);
                        RedisRecursiveReadWriteLock rLock = new RedisRecursiveReadWriteLock(collectionName, this, redisClient);
                        recursiveReadWriteLockMap.put(collectionName, rLock);
                    }
                }
            }
            return recursiveReadWriteLockMap.get(collectionName);
        }
    }

    /**
     * Cached per name with the same double check as the locks, and likewise without a null-name
     * check.
     */
    @Override
    public FineSemaphore getSemaphore(String collectionName) {
        if (!semaphores.containsKey(collectionName)) {
            synchronized (this) {
                if (!semaphores.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisSemaphore redisSemaphore = new RedisSemaphore(collectionName, this, redisClient);
                    semaphores.put(collectionName, redisSemaphore);
                }
            }
        }
        return semaphores.get(collectionName);
    }

    @Override
    public FinePermitExpirableSemaphore getPermitExpirableSemaphore(String collectionName) {
        if (!expirableSemaphore.containsKey(collectionName)) {
            synchronized (this) {
                if (!expirableSemaphore.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisPermitExpirableSemaphore redisSemaphore = new RedisPermitExpirableSemaphore(collectionName, this, redisClient);
                    expirableSemaphore.put(collectionName, redisSemaphore);
                }
            }
        }
        return expirableSemaphore.get(collectionName);
    }

    /**
     * A new queue is built on every call with the capacity given now; nothing checks that earlier
     * calls for this name used the same capacity.
     */
    @Override
    public <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String collectionName, int capacity) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisBoundedBlockingQueue<>(collectionName, this, redisClient, capacity);
    }

    @Override
    public <V> FineExpirableItem<V> getExpirableItem(String collectionName) {
        nameCheck(collectionName);
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisExpirableItem<>(collectionName, this, redisClient);
    }

    /**
     * Re-running init destroys the current locks, timer, executor and lock channel subscription and
     * replaces every cache map; other objects handed out before stay alive but are no longer
     * tracked or destroyed here.
     */
    @Override
    public void envChange(CollectionsConfig config) {
        // Throws ClassCastException if the config is not a RedisCollectionConfig.
        init((RedisCollectionConfig) config);
    }

    @Override
    public boolean accept(CollectionsConfig config) {
        // Accepts only type "redis" with the store enabled; the cluster subclass overrides this
        // for "redis_cluster".
        if ("redis".equals(config.getType())) {
            return ((RedisCollectionConfig) config).isRedisEnable();
        }
        return false;
    }


    /**
     * Same as getAtomicInteger but without the null-name check, and returns the concrete type.
     */
    public RedisAtomicInteger getRedisInteger(String collectionName) {
        FineStorePool redisClient = getRedisClient(collectionName);
        return new RedisAtomicInteger(collectionName, this, redisClient);
    }

    private void nameCheck(String collectionName) {
        if (collectionName == null) {
            throw new InvalidParameterException("collection table name null");
        }
    }

    private void assertNotEquals(String msg, int value1, int value2) {
        if (value1 == value2) {
            throw new InvalidParameterException(msg);
        }
    }

    private void assertNoNull(String msg, String key) {
        if (key == null) {
            throw new InvalidParameterException(msg);
        }
    }

    @Override
    public RedisCollectionConfig getConfig() {
        return config;
    }

    /**
     * Locks are force-released first, then the timer is stopped, then the executor and the lock
     * channel subscription, so lock cleanup can still run before scheduling stops.
     */
    @Override
    public void destroy() {
        destroyLock();
        destroyTimer();
        destroyExecutorService();
        destroyLockPubSub();
    }

    @Override
    public FineCollectionClient autoLeaseTime(long time, TimeUnit unit) {
        // Converts to milliseconds and writes into the config object that getConfig returns, for
        // example 30 seconds gives 30000; the method returns this client for chaining.
        getConfig().setLockWatchdogTimeout(unit.toMillis(time));
        return this;
    }

    private void destroyExecutorService() {
        // shutdown stops new tasks only; a delayed retry already queued can still start, which is
        // why the subscription task checks isShutdown itself.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    private void destroyLockPubSub() {
        try {
            // Unsubscribes only when a subscription is active, and logs any failure so that
            // destroy still finishes.
            if (lockPubSub != null && lockPubSub.isSubscribed()) {
                lockPubSub.unsubscribe();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
    }

    private void destroyLock() {
        if (locks != null) {
            for (FineLock lock : locks.values()) {
                try {
                    // Each lock's failure is logged on its own, so the remaining locks are still
                    // released and destroy() still runs for this one.
                    lock.forceUnlock();
                } catch (Exception e) {
                    // The store may already be closed when the state service is switched away.
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }
                lock.destroy();
            }
        }
    }

    private void destroyTimer() {
        FineLoggerFactory.getLogger().info("start destroy redis collections timer");
        if (timer != null) {
            // stop returns the timeouts that had not run yet; each is cancelled separately so one
            // failure does not skip the rest.
            Set<Timeout> timeouts = timer.stop();
            if (timeouts != null) {
                for (Timeout timeout : timeouts) {
                    try {
                        timeout.cancel();
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e, "cancel timeout ", timeout);
                    }
                }
            }
        }
        FineLoggerFactory.getLogger().info("end destroy redis collections timer");
    }

    public void setConfig(RedisCollectionConfig config) {
        init(config);
    }

    /**
     * Order matters: old resources go first, then the pool and all per-name caches are replaced,
     * and the executor must exist before initLockPubSub schedules on it.
     */
    private void init(RedisCollectionConfig config) {
        if (executorService != null) {
            destroy();
        }
        this.config = config;
        this.pool = this.config.getPool();
        // Falls back to the process-wide pool when the config carries none.
        if (pool == null) {
            this.pool = FineStorePool.getPool();
        }
        cacheObjects = new ConcurrentHashMap<String, FineRedisObject>();
        rateLimiters = new ConcurrentHashMap<String, FineRedisObject>();
        tokenLimiters = new ConcurrentHashMap<String, FineRedisObject>();
        locks = new ConcurrentHashMap<>();
        readWriteLocks = new ConcurrentHashMap<>();
        multiLocks = new ConcurrentHashMap<>();
        recursiveReadWriteLockMap = new ConcurrentHashMap<>();
        semaphores = new ConcurrentHashMap<>();
        expirableSemaphore = new ConcurrentHashMap<>();
        // One daemon thread, so it never keeps the JVM alive; here it only runs the channel
        // subscription task and its retries.
        executorService = new ScheduledThreadPoolExecutor(
                1, new BasicThreadFactory.Builder()
                .namingPattern("StoreCollectionsClient-pool-%d").daemon(true)
                .build());
        initTimer();
        initLockPubSub();
    }

    private void initTimer() {
        // The tick is the smaller of retry interval and timeout, for example 1500 and 3000 ms give
        // a 1500 ms tick; a value of zero or below makes the HashedWheelTimer constructor throw
        // IllegalArgumentException.
        int pollInterval = Math.min(config.getRetryInterval(), config.getTimeout());
        timer = new HashedWheelTimer(
                new BasicThreadFactory.Builder().namingPattern("StoreCollectionsClient-time-%d")
                        .daemon(true).build(),
                pollInterval,
                TimeUnit.MILLISECONDS,
                TICKS_PER_WHEEL,
                false
        );
    }

    private void initLockPubSub() {
        // The channel name is the config's key prefix followed by "_redis_lock_channel", for
        // example prefix "fr" gives "fr_redis_lock_channel".
        final String channelName = config.getKeyPrefix() + "_redis_lock_channel";
        lockChannel = new HierarchicalChannel(channelName);
        HierarchicalPubSub sub = new HierarchicalPubSub(channelName, lockChannel);
        lockPubSub = sub;
        // Captured locally so that after a re-init a pending task from the old setup checks the
        // old, shut-down executor and stops, instead of seeing the new one.
        final ScheduledExecutorService executor = executorService;
        executor.schedule(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // A retry left over from an earlier client state ends here without subscribing.
                if (executor.isShutdown()) {
                    return null;
                }
                FineLoggerFactory.getLogger().info("subscribe redis channel {}", channelName);
                try {
                    getPool().getResource().subscribe(sub, channelName);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                    // The pool is refreshed only after this client is switched in, and a lost
                    // connection ends the subscription: try again until the client is destroyed.
                    if (!executor.isShutdown()) {
                        // Schedules this same Callable again after the retry interval; the loop
                        // ends only when the executor has been shut down.
                        executor.schedule(this, config.getRetryInterval(), TimeUnit.MILLISECONDS);
                    }
                }
                return null;
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the key by prefixing each part with a slash; a null part appears as "/null".
     */
    private String nameFromPath(String... names) {
        StringBuilder collectionName = new StringBuilder();
        for (String str : names) {
            collectionName.append("/").append(str);
        }
        return collectionName.toString();
    }

    /**
     * Returns the shared store pool; the collection name is not used.
     *
     * @return store pool
     */
    public FineStorePool getRedisClient(String collectionName) {
        return pool;
    }

    /**
     * Built on first use and reused afterwards.
     */
    public RedisScriptBeanReader getRedisScriptBeanReader() {
        if (this.redisScriptBeanReader == null) {
            this.redisScriptBeanReader = new RedisScriptBeanReader();
        }
        return this.redisScriptBeanReader;
    }

    public String getScriptById(String scriptId) {
        return getRedisScriptBeanReader().getScriptById(scriptId);
    }

    public String getScriptById(String scriptId, String cmd) {
        return getRedisScriptBeanReader().getScriptById(scriptId, cmd);
    }

    public FineStorePool getPool() {
        return pool;
    }

    public void clear() {
        cacheObjects.clear();
    }

    /**
     * HashedWheelTimer throws IllegalStateException once stopped; the dummy timeout is returned
     * then, so callers never get null.
     */
    public Timeout newTimeout(TimerTask task, long delay, TimeUnit unit) {
        try {
            return timer.newTimeout(task, delay, unit);
        } catch (IllegalStateException e) {
        }
        return dummyTimeout;
    }

    /**
     * A new channel is made on every init, so a reference kept from before a re-init points at the
     * old channel.
     */
    public HierarchicalChannel getLockChannel() {
        return lockChannel;
    }
}
