/*
 * Adapts a java.util.concurrent Lock to the ClusterLock type. Each method forwards unchanged to
 * the wrapped lock, so locking semantics, reentrancy and condition support are exactly those of
 * that lock.
 */
package com.fr.cluster.engine.core.lock;

import com.fr.cluster.lock.ClusterLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * 基于 JGroups LockService 的集群锁
 * Delegates every call to the lock handed out by the JGroups lock service.
 */
public class FineClusterLock implements ClusterLock {

    private final Lock lock;

    public FineClusterLock(Lock lock) {
        // The null check is an assert, so it runs only when assertions are enabled; otherwise a
        // null lock surfaces at the first forwarded call.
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
        // Shows the wrapped lock's text, so logs name the underlying lock.
        return lock.toString();
    }
}
