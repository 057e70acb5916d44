/*
 * Adapts the cluster lock that the cluster bridge's lock factory returns for the locked file path
 * to the ClusterFileLock contract; lock, tryLock and release each delegate straight to that one
 * lock.
 */
package com.fr.io.lock.jgroups;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.lock.ClusterLock;
import com.fr.io.base.exception.LockException;
import com.fr.io.lock.ClusterFileLock;

import java.util.concurrent.TimeUnit;

public class JGReadLock implements ClusterFileLock {
    private final ClusterLock LOCK;

    public JGReadLock(String lockedFilePath) {
        this.LOCK = ClusterBridge.getLockFactory().get(lockedFilePath);
    }

    @Override
    public void lock() throws LockException {
        LOCK.lock();
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws LockException {
        try {
            // The wait time and unit are passed through unchanged, so the cluster lock alone
            // decides what a zero or negative wait means.
            return LOCK.tryLock(time, unit);
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag that the InterruptedException cleared, then rethrows as
            // LockException, so callers up the stack can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new LockException(e.getMessage());
        }
    }

    @Override
    public void release() {
        LOCK.unlock();
    }
}
