/*
 * Exclusive half of a cluster read-write lock, kept under a key built from keyPrefix and an
 * rw_lock prefix and driven through named server scripts. Holders are told apart by lock names
 * ending in :write. fikTryLock acquires through doTryAcquire, treats a null reply as success and
 * then schedules lease renewal; doUnlock and forceUnlock release through scripts that also receive
 * the unlock message and channel name. isLocked reads the hash field mode of the same key.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class RedisWriteLock extends RedisLock implements FineLock {
    private static final String RW_LOCK_PREFIX = "rw_lock";

    public RedisWriteLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public String getSaveName() {
        return prefixName(keyPrefix, prefixName(RW_LOCK_PREFIX, name));
    }

    protected String getChannelName() {
        return prefixName(getKeyPrefix(), prefixName("redis__rwlock__channel__", getName()));
    }

    @Override
    protected String getLockName(long threadId) {
        // Whatever the parent returns for a thread gets :write appended, e.g. x becomes x:write,
        // so write holders never share a name with other holders.
        return super.getLockName(threadId) + ":write";
    }

    @Override
    protected Long doTryAcquire(long waitTime, TimeUnit unit, long lockId) {
        // The waitTime argument is used as the lease: it is converted to milliseconds and stored
        // so doUnlock sends the same value.
        internalLockLeaseTime = unit.toMillis(waitTime);
        String script = getScriptById("redisWriteLockDoTryLock");
        Object res = eval(encodeString(script), Arrays.asList(encodeString(this.getSaveName())),
                Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(lockId))));
        return LONG_CONVERTOR.convert(res, null);
    }

    @Override
    public Boolean doUnlock(long threadId) {
        String script = getScriptById("redisWriteLockDoUnlock");
        // Argument order here (message, lease, lock name, channel) differs from the recursive
        // write lock and must match what this unlock script reads by position.
        Object res = eval(encodeString(script), Arrays.asList(encodeString(this.getSaveName())),
                Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                        encodeLongParameter(internalLockLeaseTime),
                        encodeString(getLockName(threadId)),
                        encodeString(getLockChannelName())));
        return BOOLEAN_CONVERTOR.convert(res, null);
    }

    @Override
    public boolean forceUnlock() {
        cancelExpirationRenewal(null);
        String script = getScriptById("redisWriteLockDoForceUnlock");
        Object res = eval(encodeString(script), Arrays.asList(encodeString(this.getSaveName())),
                Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                        encodeString(getLockChannelName())));
        return BOOLEAN_CONVERTOR.convert(res);
    }

    @Override
    public boolean isLocked() {
        // True only when the mode field equals write; a missing key or any other mode gives false.
        String res = hget(getSaveName(), "mode");
        return "write".equals(res);
    }

    @Override
    protected boolean fikTryLock(long waitTime, TimeUnit unit, long lockId) {
        Long resultTTl;
        // A waitTime of -1 selects the configured watchdog timeout, in milliseconds, as the lease
        // instead.
        if (waitTime != -1) {
            resultTTl = doTryAcquire(waitTime, unit, lockId);
        } else {
            resultTTl = doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, lockId);
        }
        // A null reply means acquired; only then is renewal scheduled for this lock id.
        if (resultTTl == null) {
            this.scheduleExpirationRenewal(lockId);
            FineLoggerFactory.getLogger().debug("try lock success name {}, node {} , thread id {}", getName(), nodeId, lockId);
        }
        return resultTTl == null;
    }

    @Override
    public Condition newCondition() {
        return new RedisLockCondition(getName(), this, getCollectionsClient(), getPool());
    }
}
