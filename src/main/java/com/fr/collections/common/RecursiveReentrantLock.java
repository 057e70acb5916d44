/*
 * Locks a path together with each of its ancestors: the path itself in the requested mode and
 * every shorter prefix in that mode's parent mode, each through its own ReentrantLock. Levels are
 * taken from the longest path to the shortest and released in the same order. Once all levels are
 * held, the thread's hold count and, for SHARED, the reader count are recorded on the path; unlock
 * releases every level and undoes that record.
 */
package com.fr.collections.common;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

public class RecursiveReentrantLock implements Lock {


    private LockPath lockPath;

    private LockMode mode;

    /**
     * Built once at construction; the first entry is the full path, then each prefix down to the
     * first segment.
     */
    private List<LockObject> lockObjects;

    private List<Lock> locks;


    public RecursiveReentrantLock(LockMode mode, LockPath lockPath) {
        this.mode = mode;
        this.lockPath = lockPath;
        init();
    }

    public LockMode getMode() {
        return this.mode;
    }

    @Override
    public void lock() {
        try {
            lockInterruptibly();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().warn("recursive lock failed, threadId: " + Thread.currentThread().getId());
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        lockInner(locks);
    }

    @Override
    public boolean tryLock() {
        // Delegates with a zero timeout; an interrupt is logged and reported as false.
        try {
            return tryLock(0L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().warn("try lock failed. thread: {}, lock path: {}, mode: {}",
                    Thread.currentThread().getId(), lockPath.toString(), mode.toString());
        }
        return false;
    }

    @Override
    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        return tryLockInner(locks, time, unit);
    }

    @Override
    public void unlock() {
        // Releases child to parent, the order in which levels were taken, before removing the
        // thread's record.
        for (Lock lock : locks) {
            lock.unlock();
        }
        unRecordLockToThread();
    }

    @Override
    @NotNull
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }

    public String getLockResourceInfo() {
        return StringUtils.join(",", lockPath.getLockArray());
    }

    /**
     * For path a, b, c in SHARED this yields a, b, c in SHARED, then a, b and a in CHILD_SHARED.
     * Prefixes come from LockPath.fromPath, so they share state with other locks on those paths.
     */
    private List<LockObject> getLockObjects(LockMode mode, LockPath lockPath) {
        List<LockObject> lockObjects = new LinkedList<>();
        LockMode parentLockMode = mode.getParentLockMode();
        lockObjects.add(new LockObject(lockPath, mode));

        String[] path = lockPath.getLockArray();
        // Stops at one segment, so a one-segment path yields a single entry.
        while (path.length > 1) {
            path = Arrays.copyOfRange(path, 0, path.length - 1);
            lockObjects.add(new LockObject(LockPath.fromPath(path), parentLockMode));
        }
        return lockObjects;
    }

    private void init() {
        buildLocks();
    }

    private void buildLocks() {
        locks = new LinkedList<>();
        lockObjects = getLockObjects(mode, lockPath);
        for (LockObject lockObject : lockObjects) {
            // Each level gets its own ReentrantLock, so re-entry is counted separately per level.
            ReentrantLock lock = new ReentrantLock(lockObject);
            locks.add(lock);
        }
    }

    private void recordLockToThread() {
        // Synchronized on the shared path, so holds by threads locking the same path update the
        // map and reader count together.
        synchronized (lockPath) {
            Long threadId = Thread.currentThread().getId();
            Map<Long, LockCount> lockMap = lockPath.getLockMap();
            LockCount lockCount = lockMap.get(threadId);
            if (lockCount == null) {
                lockMap.put(threadId, new LockCount(this.getMode()));
            } else {
                lockCount.getCount().incrementAndGet();
            }

            // Only SHARED holds count toward the reader limit that ReentrantLock checks.
            if (LockMode.SHARED.equals(mode)) {
                lockPath.getReaders().incrementAndGet();
            }
        }

    }

    private void unRecordLockToThread() {
        synchronized (lockPath) {
            Long threadId = Thread.currentThread().getId();
            Map<Long, LockCount> lockMap = lockPath.getLockMap();
            LockCount lockCount = lockMap.get(threadId);
            // A thread with no entry leaves the map unchanged; an entry is removed when its count
            // reaches 0.
            if (lockCount != null && lockCount.getCount().decrementAndGet() <= 0) {
                lockMap.remove(threadId);
            }

            // The reader count is lowered for SHARED even when no entry was found.
            if (LockMode.SHARED.equals(mode)) {
                lockPath.getReaders().decrementAndGet();
            }
        }

    }

    /**
     * 分别从名称从长到短（从子->父）的锁锁定顺序来进行的
     */
    private void lockInner(List<Lock> locks) {
        boolean success = true;
        List<Lock> acquiredList = new LinkedList<>();
        try {
            for (Lock lock : locks) {
                try {
                    lock.lock();
                    acquiredList.add(lock);
                } catch (Exception e) {
                    success = false;
                    for (Lock acquired : acquiredList) {
                        acquired.unlock();
                    }
                    acquiredList.clear();
                    throw e;
                }
            }
        } finally {
            if (success) {
                recordLockToThread();
            } else {
                for (Lock acquired : acquiredList) {
                    acquired.unlock();
                }
            }
        }
    }

    /**
     * Each level gets the whole timeout on its own rather than a shared deadline. On the first
     * failure it returns false and the finally block releases the levels already taken; success
     * records the hold as lockInner does.
     */
    private boolean tryLockInner(List<Lock> locks, long time, TimeUnit unit) throws InterruptedException {
        boolean success = true;
        List<Lock> acquiredList = new LinkedList<>();
        try {
            for (Lock lock : locks) {
                if (!lock.tryLock(time, unit)) {
                    success = false;
                    FineLoggerFactory.getLogger().warn("Try lock once failed");
                    return false;
                } else {
                    acquiredList.add(lock);
                }
            }
        } catch (Exception e) {
            success = false;
            throw e;
        } finally {
            if (success) {
                recordLockToThread();
            } else {
                for (Lock acquired : acquiredList) {
                    acquired.unlock();
                }
            }
        }
        return true;
    }
}
