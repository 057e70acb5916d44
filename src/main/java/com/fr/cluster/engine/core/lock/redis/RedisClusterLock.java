package com.fr.cluster.engine.core.lock.redis;

import com.fr.cluster.lock.ClusterLock;
import com.fr.collections.api.FineLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * 基于 Redis 的集群锁
 * Delegates every call to the lock of the shared collections client.
 */
public class RedisClusterLock implements ClusterLock {

    private final FineLock lock;

    public RedisClusterLock(FineLock lock) {
        assert lock != null;
        this.lock = lock;
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        lock.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
        return lock.tryLock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        return lock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        lock.unlock();
    }

    @Override
    public Condition newCondition() {
        return lock.newCondition();
    }

    @Override
    public String toString() {
        return lock.toString();
    }
}
