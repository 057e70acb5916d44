/*
 * Lock variant whose unlock releases the key with one script and, only when that script reports a
 * release, publishes the unlock message with a second script.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;

/**
 * Redis集群锁
 */
public class RedisClusterLock extends RedisLock {

    public RedisClusterLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public Boolean doUnlock(long threadId){
        String scriptById = getScriptById("redisClusterLockDoUnlock");
        Object released = eval(encodeString(scriptById),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage)), encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId))));
        // A null result means the current thread does not hold the lock, and unlock() turns it
        // into an IllegalMonitorStateException.
        if (released == null) {
            return null;
        }
        Boolean result = BOOLEAN_CONVERTOR.convert(released, true);
        // Publishing runs as a separate call whose only key is the lock's channel name, so the
        // release script touches just the lock key.
        if (result) {
            //释放成功后单独发布解锁消息
            String doUnlockPublish = getScriptById("redisClusterLockDoUnlockPublish");
            eval(encodeString(doUnlockPublish), Arrays.asList(encodeString(getLockChannelName())), Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage))));
        }
        return result;
    };

}
