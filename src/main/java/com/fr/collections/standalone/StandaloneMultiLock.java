/*
 * Acquires a group of FineLock instances in list order using the inherited failedLocksLimit,
 * calcLockWaitTime and unlockInner. tryLock walks the list and tolerates a set number of failures.
 * When that allowance is used up and time remains, it releases what it took and restarts from the
 * first lock. lockInterruptibly repeats tryLock until it succeeds.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.redis.lock.RedisMultiLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public class StandaloneMultiLock extends RedisMultiLock {

    /**
     * getLocks hands out this same list, so changes made through it affect later tryLock and
     * unlock calls.
     */
    private final List<FineLock> locks = new ArrayList<FineLock>();

    public StandaloneMultiLock() {
    }

    public StandaloneMultiLock(List<FineLock> locks) {
        this.locks.addAll(locks);
    }

    @Override
    public List<FineLock> getLocks() {
        return locks;
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit unit) throws InterruptedException {
        // Each attempt waits 1500 ms per lock, so 3 locks give 4500 ms. The leaseTime and unit
        // arguments are not used.
        long baseWaitTime = locks.size() * 1500L;
        while (true) {
            if (tryLock(baseWaitTime, -1, TimeUnit.MILLISECONDS)) {
                break;
            }
        }
    }

    @Override
    public void unlock() {
        unlockInner(locks);
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // waitTime, converted to milliseconds, becomes the overall time budget. A value of -1
        // means no budget and a single non-waiting try per lock. leaseTime is not used.
        long newLeaseTime = -1;
        if (waitTime != -1) {
            newLeaseTime = unit.toMillis(waitTime);
        }

        long time = System.currentTimeMillis();
        long remainTime = -1;

        remainTime = newLeaseTime;

        long lockWaitTime = calcLockWaitTime(remainTime);

        int failedLocksLimit = failedLocksLimit();
        List<FineLock> acquiredLocks = new ArrayList<FineLock>(locks.size());
        for (ListIterator<FineLock> iterator = locks.listIterator(); iterator.hasNext();) {
            FineLock lock = iterator.next();
            boolean lockAcquired;
            try {
                if (waitTime == -1) {
                    lockAcquired = lock.tryLock();
                } else {
                    // Each lock waits no longer than the smaller of the per-lock wait and the
                    // overall time still left.
                    lockAcquired = lock.tryLock(Math.min(lockWaitTime, remainTime), TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                // A lock whose try threw is unlocked in case it was partly taken, then counted as
                // failed, unless the thread was interrupted.
                unlockInner(Arrays.asList(lock));
                if (e instanceof InterruptedException) {
                    unlockInner(acquiredLocks);
                    throw (InterruptedException) e;
                }
                lockAcquired = false;
            }

            if (lockAcquired) {
                acquiredLocks.add(lock);
            } else {
                // Compares against a fresh failedLocksLimit() value, not the decremented local
                // count. With 5 locks and a limit of 1, acquiring 4 and failing the last gives 5 -
                // 4 = 1, which breaks out and returns true.
                if (locks.size() - acquiredLocks.size() == failedLocksLimit()) {
                    break;
                }

                // Once the allowance is exhausted, every acquired lock is released. Without a wait
                // budget this gives up; otherwise the allowance is reset and the walk restarts
                // from the first lock.
                if (failedLocksLimit == 0) {
                    unlockInner(acquiredLocks);
                    if (waitTime == -1) {
                        return false;
                    }
                    failedLocksLimit = failedLocksLimit();
                    acquiredLocks.clear();
                    // reset iterator
                    while (iterator.hasPrevious()) {
                        iterator.previous();
                    }
                } else {
                    failedLocksLimit--;
                }
            }

            // Deducts elapsed time after each lock. When nothing is left, the locks taken so far
            // are released and the call fails.
            if (remainTime != -1) {
                remainTime -= (System.currentTimeMillis() - time);
                time = System.currentTimeMillis();
                if (remainTime <= 0) {
                    unlockInner(acquiredLocks);
                    return false;
                }
            }
        }

        // Reached after every lock has been tried or after the early break above.
        return true;
    }

}
