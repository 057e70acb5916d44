/*
 * Runs the read half of a recursive lock through four scripts. Each method builds an argument list
 * in a fixed order and hands it to createAllParameter, or to createAllParameterWithChannel on the
 * two unlock paths, before eval on the key from getSaveName. The lease given at acquire is kept in
 * internalLockLeaseTime and reused by renewal and unlock, so acquire must run before them.
 * forceUnlock stops renewal before its script runs.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Read (shared) half of a recursive read/write lock. It passes mode "S" to the acquire script, and
 * uses its own scripts for renewal and unlock; the key and parent keys are those of the write half.
 */
public class RedisRecursiveReadLock extends AbstractRedisRecursiveLock implements FineLock {

    public RedisRecursiveReadLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    protected Long doTryAcquire(long leaseTime, TimeUnit unit, long lockId) {
        // Stored for later renewals and unlocks, which send this value instead of taking a lease
        // of their own.
        internalLockLeaseTime = unit.toMillis(leaseTime);
        List<byte[]> list = new ArrayList<>();
        // "S" is passed as the first script argument and fixes the argument order the acquire
        // script reads.
        list.add(encodeString("S"));
        list.add(encodeLongParameter(internalLockLeaseTime));
        list.add(encodeString(getLockName(lockId)));
        createAllParameter(list);
        String script = getScriptById("redisRecursiveReadLockDoTryAcquire");
        Object result = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), list);
        return LONG_CONVERTOR.convert(result, null);
    }

    @Override
    protected Boolean renewExpirationAsync(long lockId) {
        List<byte[]> list = new ArrayList<>();
        // Renewal sends the lease of the last acquire and the same holder name that acquire used.
        list.add(encodeLongParameter(internalLockLeaseTime));
        list.add(encodeString(getLockName(lockId)));
        createAllParameter(list);
        String script = getScriptById("redisRecursiveReadLockRenewExpirationAsync");
        Object result = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), list);
        return BOOLEAN_CONVERTOR.convert(result);
    }

    @Override
    public Boolean doUnlock(long lockId) {
        List<byte[]> list = new ArrayList<>();
        // The order here differs from acquire: message, holder name, channel, then lease, and the
        // script reads them by position.
        list.add(encodeString(getUnLockMessage(LockPubSub.unlockMessage)));
        list.add(encodeString(getLockName(lockId)));
        list.add(encodeString(getLockChannelName()));
        list.add(encodeLongParameter(internalLockLeaseTime));
        createAllParameterWithChannel(list);
        String script = getScriptById("redisRecursiveReadLockDoUnlock");

        Object res = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), list);

        return BOOLEAN_CONVERTOR.convert(res);
    }

    @Override
    public boolean forceUnlock() {
        // Renewal is cancelled before the script runs, so it does not keep extending a lock that
        // is being forced open.
        cancelExpirationRenewal(null);
        List<byte[]> list = new ArrayList<>();
        list.add(encodeString(getUnLockMessage(LockPubSub.unlockMessage)));
        list.add(encodeString(getLockChannelName()));
        createAllParameterWithChannel(list);
        String script = getScriptById("redisRecursiveReadLockDoForceUnlock");
        Object result = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), list);
        return BOOLEAN_CONVERTOR.convert(result);
    }
}
