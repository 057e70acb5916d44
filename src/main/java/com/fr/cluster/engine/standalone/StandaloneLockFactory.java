/*
 * Hands out in-process locks keyed by string id, standing in for distributed locks on one machine.
 * On the first request for an id, get creates a SingleLock that wraps a ReentrantLock. Every later
 * request with an equal id returns that same object, so all callers share one lock per id.
 */
package com.fr.cluster.engine.standalone;

import com.fr.cluster.engine.core.lock.AbstractLockFactory;
import com.fr.cluster.lock.ClusterLock;

import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class StandaloneLockFactory extends AbstractLockFactory {

    /**
     * Entries are kept for the life of the factory, so an id keeps its lock even after callers
     * drop their id string.
     */
    private final Map<String, ClusterLock> lockMap = new HashMap<String, ClusterLock>();

    /**
     * Synchronized so that two threads asking for a new id at the same moment cannot each create
     * and store a different lock.
     */
    @Override
    public synchronized ClusterLock get(String id) {
        ClusterLock lock = lockMap.get(id);
        if (lock == null) {
            lock = new SingleLock();
            lockMap.put(id, lock);
        }
        return lock;
    }

    /**
     * Each method forwards to the ReentrantLock, so the lock is reentrant, and the usual
     * ReentrantLock ownership rules hold for unlock.
     */
    private static class SingleLock implements ClusterLock {

        private final ReentrantLock LOCK = new ReentrantLock();

        @Override
        public void lock() {
            LOCK.lock();
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            LOCK.lockInterruptibly();
        }

        @Override
        public boolean tryLock() {
            return LOCK.tryLock();
        }

        @Override
        public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
            return LOCK.tryLock(time, unit);
        }

        @Override
        public void unlock() {
            LOCK.unlock();
        }

        @NotNull
        @Override
        public Condition newCondition() {
            return LOCK.newCondition();
        }
    }
}
