/*
 * Hands out named in-process concurrency objects (atomics, maps, lists, sets, queues, limiters,
 * locks and semaphores), keeping one registry map per kind so that repeated requests for a name
 * return the instance stored under it. Most getters reject a null name, then run a check, lock,
 * check-again sequence so that an instance is created only on first request. envChange stores a
 * new config and calls init, which swaps in empty registries for twelve of the kinds, so later
 * requests for those kinds build fresh objects. accept decides by type string whether a config
 * belongs to this client.
 */
package com.fr.collections.standalone.client;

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
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.StandaloneAtomicInteger;
import com.fr.collections.standalone.StandaloneAtomicLong;
import com.fr.collections.standalone.StandaloneBoundedBlockingQueue;
import com.fr.collections.standalone.StandaloneExpirableItem;
import com.fr.collections.standalone.StandaloneList;
import com.fr.collections.standalone.StandaloneMultiLock;
import com.fr.collections.standalone.StandaloneObject;
import com.fr.collections.standalone.StandalonePermitExpirebleSemaphore;
import com.fr.collections.standalone.StandaloneQueue;
import com.fr.collections.standalone.StandaloneRateLimiter;
import com.fr.collections.standalone.StandaloneRecursiveReadWriteLock;
import com.fr.collections.standalone.StandaloneSemaphore;
import com.fr.collections.standalone.StandaloneSet;
import com.fr.collections.standalone.StandaloneTokenLimiter;
import com.fr.collections.standalone.lock.StandaloneLock;
import com.fr.collections.standalone.lock.StandaloneReadWriteLock;
import com.fr.collections.standalone.map.StandaloneCacheMap;
import com.fr.collections.standalone.map.StandaloneMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class StandaloneCollectionsClient implements FineCollectionClient {

    private Map<String, StandaloneObject> tables = new ConcurrentHashMap<String, StandaloneObject>();
    private Map<String, StandaloneTokenLimiter> tokenLimiter = new ConcurrentHashMap<String, StandaloneTokenLimiter>();
    private Map<String, FineRateLimiter> rateLimiters = new ConcurrentHashMap<String, FineRateLimiter>();
    private Map<String, FineAtomicLong> atomicLongMap = new ConcurrentHashMap<String, FineAtomicLong>();
    private Map<String, FineAtomicInteger> atomicIntegerMap = new ConcurrentHashMap<String, FineAtomicInteger>();
    private Map<String, FineMap> maps = new ConcurrentHashMap<>();
    private Map<String, FineCacheMap> cacheMaps = new ConcurrentHashMap<>();
    private Map<String, FineList> lists = new ConcurrentHashMap<>();
    private Map<String, FineSet> sets = new ConcurrentHashMap<>();
    private Map<String, FineQueue> queues = new ConcurrentHashMap<>();
    /**
     * init never reassigns this registry, so bounded queues and the capacities they were built
     * with persist across envChange.
     */
    private Map<String, FineBoundedBlockingQueue> boundedBlockingQueues = new ConcurrentHashMap<>();
    private Map<String, FineSemaphore> semaphores = new ConcurrentHashMap<>();
    private Map<String, FinePermitExpirableSemaphore> permitExpirableSemaphores = new ConcurrentHashMap<>();
    /**
     * Like boundedBlockingQueues, these five registries are never reassigned after construction,
     * so locks and expirable entries survive envChange.
     */
    private volatile Map<String, FineLock> locks = new ConcurrentHashMap<>();
    private volatile Map<String, FineReadWriteLock> readWriteLocks = new ConcurrentHashMap<>();
    private volatile Map<String, FineMultiLock> multiLocks = new ConcurrentHashMap<>();
    private volatile Map<String, FineRecursiveReadWriteLock> recursiveReadWriteLockMap = new ConcurrentHashMap<>();
    private volatile Map<String, FineExpirableItem> expirableItemMap = new ConcurrentHashMap<>();

    /**
     * Stays null until envChange is first called; getConfig returns it as stored.
     */
    private CollectionsConfig config;

    public StandaloneCollectionsClient() {

    }

    @Override
    public FineAtomicInteger getAtomicInteger(String name) {
        // A null name fails here with NullPointerException before any registry is touched.
        checkName(name);
        // Double-checked creation: the unlocked containsKey keeps lookups of existing names
        // lock-free, and the second check under the monitor stops two racing callers from both
        // creating an instance and overwriting each other. This getter and getAtomicLong lock on
        // the class object, so their creation steps contend across every client instance, while
        // the other getters lock only this instance.
        if (!atomicIntegerMap.containsKey(name)) {
            synchronized (StandaloneCollectionsClient.class) {
                if (!atomicIntegerMap.containsKey(name)) {
                    StandaloneAtomicInteger integer = new StandaloneAtomicInteger();
                    atomicIntegerMap.put(name, integer);
                }
            }
        }
        return atomicIntegerMap.get(name);
    }

    @Override
    public FineAtomicLong getAtomicLong(String name) {
        checkName(name);
        // Same double-checked pattern on the shared class monitor as getAtomicInteger.
        if (!atomicLongMap.containsKey(name)) {
            synchronized (StandaloneCollectionsClient.class) {
                if (!atomicLongMap.containsKey(name)) {
                    StandaloneAtomicLong sal = new StandaloneAtomicLong();
                    atomicLongMap.put(name, sal);
                }
            }
        }
        return atomicLongMap.get(name);
    }

    @Override
    public <K, V> FineMap<K, V> getMap(String name) {
        checkName(name);
        // Locks on this instance; the name is handed to StandaloneMap, whereas the list, set and
        // queue constructors take no name.
        if (!maps.containsKey(name)) {
            synchronized (this) {
                if (!maps.containsKey(name)) {
                    StandaloneMap map = new StandaloneMap(name);
                    maps.put(name, map);
                }
            }
        }
        return maps.get(name);
    }

    @Override
    public <K, V> FineCacheMap<K, V> getCacheMap(String name) {
        checkName(name);
        if (!cacheMaps.containsKey(name)) {
            synchronized (this) {
                if (!cacheMaps.containsKey(name)) {
                    StandaloneCacheMap map = new StandaloneCacheMap(name);
                    cacheMaps.put(name, map);
                }
            }
        }
        return cacheMaps.get(name);
    }

    @Override
    public <V> FineList<V> getList(String name) {
        checkName(name);
        if (!lists.containsKey(name)) {
            synchronized (this) {
                if (!lists.containsKey(name)) {
                    StandaloneList list = new StandaloneList();
                    lists.put(name, list);
                }
            }
        }
        return lists.get(name);
    }

    @Override
    public <V> FineSet<V> getSet(String name) {
        checkName(name);
        if (!sets.containsKey(name)) {
            synchronized (this) {
                if (!sets.containsKey(name)) {
                    StandaloneSet set = new StandaloneSet();
                    sets.put(name, set);
                }
            }
        }
        return sets.get(name);
    }

    @Override
    public synchronized <V> FineQueue<V> getQueue(String name) {
        checkName(name);
        if (!queues.containsKey(name)) {
            synchronized (this) {
                if (!queues.containsKey(name)) {
                    StandaloneQueue queue = new StandaloneQueue();
                    queues.put(name, queue);
                }
            }
        }
        return queues.get(name);
    }

    @Override
    public synchronized FineRateLimiter getRateLimiter(String name) {
        checkName(name);
        if (!rateLimiters.containsKey(name)) {
            synchronized (this) {
                if (!rateLimiters.containsKey(name)) {
                    StandaloneRateLimiter limiter = new StandaloneRateLimiter(name);
                    rateLimiters.put(name, limiter);
                }
            }
        }
        return rateLimiters.get(name);
    }


    @Override
    public FineTokenLimiter getTokenLimiter(String name) {
        checkName(name);
        if (!tokenLimiter.containsKey(name)) {
            synchronized (this) {
                if (!tokenLimiter.containsKey(name)) {
                    StandaloneTokenLimiter limiter = new StandaloneTokenLimiter(name);
                    tokenLimiter.put(name, limiter);
                }
            }
        }
        return tokenLimiter.get(name);
    }

    @Override
    public FineTokenLimiter getTokenLimiter(String name, FineTokenLimiterConfig config) {
        checkName(name);
        if (!tokenLimiter.containsKey(name)) {
            synchronized (this) {
                if (!tokenLimiter.containsKey(name)) {
                    StandaloneTokenLimiter limiter = new StandaloneTokenLimiter(name, config);
                    tokenLimiter.put(name, limiter);
                }
            }
        }
        return tokenLimiter.get(name);
    }

    @Override
    public FineLock getLock(String name) {
        checkName(name);
        if (!locks.containsKey(name)) {
            synchronized (this) {
                if (!locks.containsKey(name)) {
                    locks.put(name, new StandaloneLock(name));
                }
            }
        }
        return locks.get(name);
    }

    @Override
    public FineReadWriteLock getReadWriteLock(String name) {
        checkName(name);
        if (!readWriteLocks.containsKey(name)) {
            synchronized (this) {
                if (!readWriteLocks.containsKey(name)) {
                    StandaloneReadWriteLock lock = new StandaloneReadWriteLock();
                    readWriteLocks.put(name, lock);
                }
            }
        }
        return readWriteLocks.get(name);
    }

    @Override
    public FineMultiLock getMultiLock(String name, List<FineLock> list) {
        checkName(name);
        if (!multiLocks.containsKey(name)) {
            synchronized (this) {
                if (!multiLocks.containsKey(name)) {
                    StandaloneMultiLock lock = new StandaloneMultiLock(list);
                    multiLocks.put(name, lock);
                }
            }
        }
        return multiLocks.get(name);
    }

    @Override
    public FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... names) {
        String name = nameFromPath(names);
        checkName(name);
        if (!recursiveReadWriteLockMap.containsKey(name)) {
            synchronized (this) {
                if (!recursiveReadWriteLockMap.containsKey(name)) {
                    recursiveReadWriteLockMap.put(name, new StandaloneRecursiveReadWriteLock(name));
                }
            }
        }
        return recursiveReadWriteLockMap.get(name);
    }

    @Override
    public FineSemaphore getSemaphore(String name) {
        checkName(name);
        if (!semaphores.containsKey(name)) {
            synchronized (this) {
                if (!semaphores.containsKey(name)) {
                    StandaloneSemaphore semaphore = new StandaloneSemaphore(0);
                    semaphores.put(name, semaphore);
                }
            }
        }
        return semaphores.get(name);
    }

    @Override
    public FinePermitExpirableSemaphore getPermitExpirableSemaphore(String name) {
        checkName(name);
        if (!permitExpirableSemaphores.containsKey(name)) {
            synchronized (this) {
                if (!permitExpirableSemaphores.containsKey(name)) {
                    permitExpirableSemaphores.put(name, new StandalonePermitExpirebleSemaphore(0));
                }
            }
        }
        return permitExpirableSemaphores.get(name);
    }

    @Override
    public <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String name, int capacity) {
        checkName(name);
        if (!boundedBlockingQueues.containsKey(name)) {
            synchronized (this) {
                if (!boundedBlockingQueues.containsKey(name)) {
                    StandaloneBoundedBlockingQueue queue = new StandaloneBoundedBlockingQueue(capacity);
                    boundedBlockingQueues.put(name, queue);
                }
            }
        }
        return boundedBlockingQueues.get(name);
    }

    @Override
    public <V> FineExpirableItem getExpirableItem(String name) {
        return new StandaloneExpirableItem<>();
    }

    @Override
    public void envChange(CollectionsConfig config) {
        tables = new ConcurrentHashMap<String, StandaloneObject>();
        this.config = config;
        init();
    }

    private void init() {
        // Replaces twelve registries; boundedBlockingQueues, the four lock registries and
        // expirableItemMap keep their entries.
        tables = new ConcurrentHashMap<String, StandaloneObject>();
        tokenLimiter = new ConcurrentHashMap<String, StandaloneTokenLimiter>();
        rateLimiters = new ConcurrentHashMap<String, FineRateLimiter>();
        atomicLongMap = new ConcurrentHashMap<String, FineAtomicLong>();
        atomicIntegerMap = new ConcurrentHashMap<String, FineAtomicInteger>();
        maps = new ConcurrentHashMap<>();
        cacheMaps = new ConcurrentHashMap<>();
        lists = new ConcurrentHashMap<>();
        sets = new ConcurrentHashMap<>();
        queues = new ConcurrentHashMap<>();
        semaphores = new ConcurrentHashMap<>();
        permitExpirableSemaphores = new ConcurrentHashMap<>();
    }

    @Override
    public boolean accept(CollectionsConfig config) {
        return StandaloneCollectionsConfig.TYPE.equals(config.getType());
    }

    @Override
    public CollectionsConfig getConfig() {
        return config;
    }

    @Override
    public void destroy() {

    }

    @Override
    public FineCollectionClient autoLeaseTime(long leaseTime, TimeUnit unit) {

        return this;
    }

    private void checkName(String name) {
        if (name == null) {
            throw new NullPointerException("standalone object name can't be null");
        }
    }

    /**
     * Prefixes each segment with a slash: ("x","y") gives "/x/y", a null segment appends "null",
     * and no segments give an empty string.
     */
    private String nameFromPath(String... names) {
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append("/").append(name);
        }
        return builder.toString();
    }
}
