/*
 * Gives a cluster-wide read-write lock whose read and write views are built on first request and
 * then reused, and lets the calling thread promote its hold to the write lock through a stored
 * server-side script. Both views are made from this object's original name, client and pool.
 * Promotion falls back to a blocking write-lock acquisition when the script does not report
 * success.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class RedisRecursiveReadWriteLock extends AbstractRecursiveLock implements FineRecursiveReadWriteLock {
    /**
     * Built lazily by double-checked locking; volatile lets threads that skip the synchronized
     * block see a fully constructed instance.
     */
    private volatile RedisRecursiveReadLock readLock;

    private volatile RedisRecursiveWriteLock writeLock;

    public RedisRecursiveReadWriteLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }


    @Override
    public Lock readLock() {
        if (readLock == null) {
            synchronized (this) {
                if (readLock == null) {
                    readLock = new RedisRecursiveReadLock(getOriginalName(), getCollectionsClient(), getPool());
                }
            }
        }
        return readLock;
    }

    @Override
    public Lock writeLock() {
        if (writeLock == null) {
            synchronized (this) {
                if (writeLock == null) {
                    writeLock = new RedisRecursiveWriteLock(getOriginalName(), getCollectionsClient(), getPool());
                }
            }
        }
        return writeLock;
    }

    @Override
    public Lock promoteLock() {
        // Three cases: null means the script did not promote and the thread blocks on the write
        // lock, while true and false only log. The write lock view is returned in every case.
        Boolean success = promoteLockInner();
        if (success == null) {
            writeLock().lock();
        } else if (success) {
            FineLoggerFactory.getLogger().info("promote lock success. thread Id: {}", getLockName(Thread.currentThread().getId()));
        } else {
            FineLoggerFactory.getLogger().info("current thread {} has locked write lock before promote the lock.", getLockName(Thread.currentThread().getId()));
        }
        return writeLock();
    }

    /**
     * 锁升级，成功返回true, 当前线程已持有写锁返回false, 否则返回null.
     *
     * @return 成功返回true, 当前线程已持有写锁返回false, 否则返回null.
     */
    private Boolean promoteLockInner() {
        List<byte[]> list = new ArrayList<>();
        // Argument order, lease time and then this thread's lock name, must match what the promote
        // script reads by position.
        list.add(encodeLongParameter(internalLockLeaseTime));
        list.add(encodeString(getLockName(Thread.currentThread().getId())));
        createAllParameter(list);
        String script = getScriptById("redisRecursiveReadWriteLockPromote");
        Object res = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), list);
        return BOOLEAN_CONVERTOR.convert(res, null);
    }
}
