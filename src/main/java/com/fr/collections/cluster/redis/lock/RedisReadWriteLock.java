/*
 * Hands out the two halves of a read/write lock over one name, each built lazily once and then
 * reused, both from the name, client and pool of this object. The read half is a RedisLock
 * subclass whose acquire, unlock and force-unlock each run a named script through eval on the key
 * from getSaveName, passing arguments in a fixed order. Acquiring records the lease in
 * internalLockLeaseTime, which unlock later sends back. A successful acquire starts expiration
 * renewal, and force-unlock cancels renewal before running its script.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.collections.cluster.redis.RedisObject;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * Redis 读写锁
 * Both halves share one hash key whose "mode" field says whether it is read- or write-locked;
 * readers of any node share it, a writer holds it alone. Each half is created once on first use.
 */
public class RedisReadWriteLock extends RedisObject implements FineReadWriteLock {

    /**
     * Part of every key the read half builds in getSaveName, placed between keyPrefix and the lock
     * name.
     */
    private static final String RW_LOCK_PREFIX = "rw_lock";

    private volatile FineLock readLock;

    private volatile FineLock writeLock;

    public RedisReadWriteLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public FineLock readLock() {
        // Double-checked creation: the volatile field makes the object built inside the
        // synchronized block visible to threads that skip the block.
        if (readLock == null) {
            synchronized (this) {
                if (readLock == null) {
                    readLock = new RedisReadLock(getOriginalName(), getCollectionsClient(), getPool());
                }
            }
        }
        return readLock;
    }

    @Override
    public FineLock writeLock() {
        if (writeLock == null) {
            synchronized (this) {
                if (writeLock == null) {
                    writeLock = new RedisWriteLock(getOriginalName(), getCollectionsClient(), getPool());
                }
            }
        }
        return writeLock;
    }

    /**
     * 读锁：与写锁使用同一个键，模式为 read
     */
    private static class RedisReadLock extends RedisLock {

        RedisReadLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
            super(name, collectionsClient, pool);
        }

        @Override
        public String getSaveName() {
            return prefixName(keyPrefix, prefixName(RW_LOCK_PREFIX, name));
        }

        @Override
        protected String getLockName(long threadId) {
            // Tags the holder with :read, so the same thread id names a different holder for
            // reading than the plain lock name does.
            return super.getLockName(threadId) + ":read";
        }

        @Override
        protected Long doTryAcquire(long leaseTime, TimeUnit unit, long lockId) {
            // Kept in a field because doUnlock sends the same lease back to the unlock script.
            internalLockLeaseTime = unit.toMillis(leaseTime);
            String script = getScriptById("redisReadLockDoTryLock");
            Object res = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())),
                    Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(lockId))));
            return LONG_CONVERTOR.convert(res, null);
        }

        @Override
        protected boolean fikTryLock(long leaseTime, TimeUnit unit, long lockId) {
            Long ttl;
            if (leaseTime != -1) {
                ttl = doTryAcquire(leaseTime, unit, lockId);
            } else {
                // Without a lease, the watchdog timeout from getConfig is used as the lease.
                ttl = doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, lockId);
            }
            // A null from the script means the lock was taken; renewal is scheduled on every
            // success, whether or not a lease was given.
            if (ttl == null) {
                scheduleExpirationRenewal(lockId);
                FineLoggerFactory.getLogger().debug("try lock success name {}, node {} , thread id {}", getName(), nodeId, lockId);
            }
            return ttl == null;
        }

        @Override
        public Boolean doUnlock(long threadId) {
            String script = getScriptById("redisReadLockDoUnlock");
            // Arguments reach the script by position in this order: unlock message, lease, holder
            // name, channel; the lease is the one stored by the last acquire.
            Object res = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())),
                    Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                            encodeLongParameter(internalLockLeaseTime),
                            encodeString(getLockName(threadId)),
                            encodeString(getLockChannelName())));
            return BOOLEAN_CONVERTOR.convert(res, null);
        }

        @Override
        public boolean forceUnlock() {
            // Renewal is stopped first so the renewal task does not keep working on a lock that is
            // being forced open.
            cancelExpirationRenewal(null);
            String script = getScriptById("redisReadLockDoForceUnlock");
            Object res = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())),
                    Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                            encodeString(getLockChannelName())));
            return BOOLEAN_CONVERTOR.convert(res);
        }

        /**
         * 模式为 read 时视为已锁
         */
        @Override
        public boolean isLocked() {
            // Only mode read counts; a key held for writing, or a missing key, gives false here.
            return "read".equals(hget(getSaveName(), "mode"));
        }

        /**
         * 读锁不支持条件
         */
        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }
}
