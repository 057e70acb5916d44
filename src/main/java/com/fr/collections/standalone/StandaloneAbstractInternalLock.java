/*
 * Holds shared decision logic for in-process read/write locks keyed by LockPath. Subclasses pass a
 * per-path counter array indexed by LockMode. handleConflict classifies a request as an upgrade of
 * the caller's sole read lock, an immediate grant, or a wait. The helpers clear recorded readers
 * when an exclusive lock is involved. A single static ReentrantLock is shared by all instances for
 * subclasses to guard those counters.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.InternalLock;
import com.fr.collections.common.LockCount;
import com.fr.collections.common.LockMode;
import com.fr.collections.common.LockObject;
import com.fr.collections.common.LockPath;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The type Standalone abstract internal lock.
 */
public abstract class StandaloneAbstractInternalLock implements InternalLock {

    /**
     * The global lock.
     */
    protected static final ReentrantLock lock = new ReentrantLock();
    /**
     * The Lock obj.
     */
    protected LockObject lockObj;

    /**
     * Instantiates a new Standalone abstract internal lock.
     *
     * @param lockObj the lock obj
     */
    public StandaloneAbstractInternalLock(LockObject lockObj) {
        this.lockObj = lockObj;
    }

    /**
     * Returns true only when exactly one thread has an entry in the path's lock map and that entry
     * is the current thread's shared lock. It checks under the same path monitor that
     * unRecordReadLockFromPath uses.
     */
    private boolean isReadLockedByOnlyCurrentThread(LockObject lockObject) {
        LockPath lockPath = lockObject.getPath();
        synchronized (lockPath) {
            long threadId = Thread.currentThread().getId();
            Map<Long, LockCount> pathLockMap = lockPath.getLockMap();
            if (pathLockMap.size() != 1) {
                return false;
            }
            LockCount count = pathLockMap.get(threadId);
            return count != null && LockMode.SHARED.equals(count.getMode());
        }
    }

    private boolean isReachReaderLimit() {
        return lockObj.getPath().reachReaderLimit();
    }

    /**
     * 可升级的读锁返回1；无冲突返回2；需等待返回4
     */
    protected int handleConflict(LockObject lockObject, int[] locks) {
        // An exclusive request returns 1 only as an upgrade: the current thread must be the sole
        // reader, and notConflict is asked with exceptSelf set. A shared request returns 2 when
        // notConflict passes. Anything else returns 4.
        if (LockMode.EXCLUSIVE.equals(lockObject.getMode())) {
            if (isReadLockedByOnlyCurrentThread(lockObject) && notConflict(lockObject, locks, true)) {
                return 1;
            }
        } else {
            if (notConflict(lockObject, locks, false)) {
                return 2;
            }
        }

        return 4;
    }

    /**
     * 如果当前资源具有exclusive锁, 则保证shared锁已经释放
     */
    protected void guaranteeReadLockStatus(LockObject lockObject, int[] locks) {
        // After an exclusive release, the counter at index 0 is zeroed whatever its value was.
        if (LockMode.EXCLUSIVE.equals(lockObject.getMode())) {
            locks[0] = 0;
        }
    }

    private boolean notConflict(LockObject lockObject, int[] locks, boolean exceptSelf) {
        // A shared request is refused as soon as the path reports its reader limit reached, before
        // any counter is checked.
        if (LockMode.SHARED.equals(lockObject.getMode()) && isReachReaderLimit()) {
            return false;
        }

        // Each mode with a positive count is mapped from its index through LockMode.getMode and
        // tested against the requested mode; a single conflict is enough to refuse.
        for (int index = 0; index < locks.length; index++) {
            if (locks[index] > 0) {
                if (LockMode.isConflict(lockObject.getMode(), LockMode.getMode(index), exceptSelf)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Un record read lock from path.
     *
     * @param lockObject the lock obj
     */
    protected void unRecordReadLockFromPath(LockObject lockObject) {
        LockPath lockPath = lockObject.getPath();
        if (lockPath != null) {
            synchronized (lockPath) {
                Map<Long, LockCount> pathLockMap = lockPath.getLockMap();
                if (pathLockMap != null) {
                    // Removes every thread's entry, not just the caller's, but keeps the map
                    // object itself.
                    pathLockMap.clear();
                }
            }
        }
    }

}
