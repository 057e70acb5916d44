/*
 * Provides an in-process read/write lock keyed by LockPath. A static map from path to an int
 * counter array, with one slot per LockMode, records held locks. acquireLock loops under the
 * shared ReentrantLock, creating the array on first use or consulting handleConflict, and waits on
 * the array's monitor when it must wait. releaseLock decrements the slot, drops the array once
 * every slot is zero, and wakes all waiters on it.
 */
package com.fr.collections.standalone;

import com.fr.collections.common.LockMode;
import com.fr.collections.common.LockObject;
import com.fr.collections.common.LockPath;
import com.fr.log.FineLoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Standalone internal lock.
 */
public class StandaloneInternalLock extends StandaloneAbstractInternalLock {

    /**
     * Plain HashMap. acquireLock and releaseLock touch it only while holding the inherited static
     * lock.
     */
    private static final Map<LockPath, int[]> lockMap = new HashMap<>();


    /**
     * Instantiates a new Standalone internal lock.
     *
     * @param lockObj the lock obj
     */
    public StandaloneInternalLock(LockObject lockObj) {
        super(lockObj);
    }

    @Override
    public LockObject acquireLock(Long timeout) throws InterruptedException {
        long start = System.currentTimeMillis();
        try {
            while (true) {
                // Retaken at the start of every pass. It is released just before each wait, and
                // the finally block releases it on any return path.
                lock.lock();
                int[] locks = lockMap.get(lockObj.getPath());
                if (locks == null) {
                    return buildLockObject();
                }
                int conflict = handleConflict(lockObj, locks);
                if (conflict > 2) {
                    synchronized (locks) {
                        if (timeout == null) {
                            lock.unlock();
                            // The array's monitor is entered before the global lock is dropped. A
                            // releaseLock that wants to notify therefore has to wait until this
                            // thread is inside wait, so the wakeup cannot be missed.
                            locks.wait();
                        } else {
                            // Deducts the time spent so far in milliseconds. For example, a
                            // timeout of 1000 with 300 ms elapsed leaves 700 for the next wait. At
                            // zero or below, null is returned and nothing is counted.
                            timeout -= System.currentTimeMillis() - start;
                            start = System.currentTimeMillis();
                            if (timeout <= 0) {
                                return null;
                            }
                            lock.unlock();
                            locks.wait(timeout);
                        }
                    }
                } else {
                    // 当前线程有可升级的读锁
                    if (conflict == 1) {
                        unRecordReadLockFromPath(lockObj);
                    }
                    // Counts the grant in the requested mode's slot. For an upgrade, the path's
                    // recorded readers were cleared just before.
                    locks[lockObj.getMode().getIndex()]++;
                    return lockObj;
                }
            }
        } finally {
            // Wait paths leave the lock already released, including when wait throws
            // InterruptedException, so the unlock here is conditional.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public void releaseLock() throws InterruptedException {
        int[] locks;
        lock.lock();
        try {
            locks = lockMap.get(lockObj.getPath());
            if (locks == null) {
                FineLoggerFactory.getLogger().error(lockObj.getPath() + " is not acquired when released");
                return;
            }
            locks[lockObj.getMode().getIndex()]--;
            guaranteeReadLockStatus(lockObj, locks);
            // Once the array is removed, the next acquirer creates a fresh one. Threads waiting on
            // the old array are still woken by the notifyAll below and then look up the map again.
            deleteIfUnused(lockObj.getPath(), locks);
            synchronized (locks) {
                locks.notifyAll();
            }
        } finally {
            lock.unlock();
        }
    }

    LockObject buildLockObject() {
        int[] locks = new int[LockMode.values().length];
        for (int i = 0; i < 4; i++) {
            locks[i] = 0;
        }
        // The first holder's mode slot starts at 1, and the array is registered for the path.
        locks[lockObj.getMode().getIndex()]++;
        lockMap.put(lockObj.getPath(), locks);
        return lockObj;
    }

    /**
     * Delete if unused.
     *
     * @param lockPath the lock path
     * @param locks    the locks
     */
    void deleteIfUnused(LockPath lockPath, int[] locks) {
        for (int i : locks) {
            if (i > 0) {
                return;
            }
        }
        lockMap.remove(lockPath);
    }

    /**
     * Gets lock status array.
     *
     * @param lockPath the lock path
     * @return the lock status array
     */
    public static int[] getLockStatusArray(LockPath lockPath) {
        // Returns the live array held in the map, or null when no lock is recorded for the path.
        return lockMap.get(lockPath);
    }

}
