package com.fr.cluster.engine.core.lock.redis;

import com.fr.cluster.engine.core.lock.FineClusterLock;
import com.fr.collections.api.FineLock;

/**
 * 基于 Redis 的集群锁
 * Delegates every call to the lock of the shared collections client.
 */
public class RedisClusterLock extends FineClusterLock {

    public RedisClusterLock(FineLock lock) {
        // This compiles only because FineLock is a java.util.concurrent.locks.Lock.
        super(lock);
    }
}
