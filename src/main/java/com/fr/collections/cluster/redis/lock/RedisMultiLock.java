/*
 * Combines a list of FineLock objects into one lock, taken by acquiring each member in list order
 * inside tryLock(waitTime, leaseTime, unit); every lock and tryLock variant here ends up in that
 * method. When a member fails, the locks taken so far are released and the pass starts again from
 * the first member. If no wait time was given, it fails at once instead. The hooks
 * calcLockWaitTime and failedLocksLimit let a subclass give each member its own wait and allow
 * some members to stay unacquired. The state queries report locked or held only when the list is
 * non-empty and every member agrees.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMultiLock;
import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * 多把锁组成的一把锁
 * Holds only when every lock in it is held. Locks are taken in list order; with no failure allowed,
 * a lock that cannot be had releases the ones already taken and the attempt starts over, until
 * the wait time runs out.
 */
public class RedisMultiLock implements FineMultiLock {

    /**
     * 每把锁的基础等待时间，毫秒
     */
    private static final long BASE_LOCK_WAIT_MILLIS = 1500L;

    /**
     * Members are acquired in this order on every pass.
     */
    private final List<FineLock> locks = new ArrayList<FineLock>();

    public RedisMultiLock() {

    }

    /**
     * A null list leaves the lock with no members; the elements are copied into the own list, so
     * later changes to the argument list do not affect it.
     */
    public RedisMultiLock(List<FineLock> locks) {
        if (locks != null) {
            this.locks.addAll(locks);
        }
    }

    public RedisMultiLock(FineLock... locks) {
        this(Arrays.asList(locks));
    }

    @Override
    public List<FineLock> getLocks() {
        // Returns the internal list itself, so changes a caller makes to it change the members of
        // this lock.
        return locks;
    }

    /**
     * If interrupted while waiting, this returns without the locks and only restores the interrupt
     * flag; check the flag or isHeldByCurrentThread to know which happened.
     */
    @Override
    public void lock() {
        try {
            lockInterruptibly();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void lock(long leaseTime, TimeUnit unit) {
        try {
            lockInterruptibly(leaseTime, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        lockInterruptibly(-1, null);
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit unit) throws InterruptedException {
        // Each member adds 1.5 s to the per-pass wait, e.g. three locks give 4500 ms.
        long baseWaitTime = getLocks().size() * BASE_LOCK_WAIT_MILLIS;
        long waitTime;
        if (leaseTime == -1) {
            waitTime = baseWaitTime;
        } else {
            long leaseMillis = unit.toMillis(leaseTime);
            // A lease of up to 2000 ms gets a 2000 ms pass; a longer lease is capped by the base,
            // e.g. three locks with a 10 s lease give min(4500, 10000) = 4500 ms, and with a 3 s
            // lease they give 3000 ms.
            waitTime = leaseMillis <= 2000 ? 2000 : Math.min(baseWaitTime, leaseMillis);
        }
        // Runs whole passes without end until one succeeds; only a set interrupt flag stops the
        // loop, so a member that can never be had keeps this method from returning.
        while (true) {
            if (tryLock(waitTime, leaseTime == -1 ? -1 : unit.toMillis(leaseTime), TimeUnit.MILLISECONDS)) {
                return;
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }
    }

    @Override
    public boolean tryLock() {
        try {
            // With no wait and no lease, each member gets a single non-blocking try, and the first
            // failure ends the attempt with false.
            return tryLock(-1, -1, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public boolean tryLock(long waitTime, @NotNull TimeUnit unit) throws InterruptedException {
        return tryLock(waitTime, -1, unit);
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        List<FineLock> all = getLocks();
        // -1 means no deadline; otherwise the budget is kept in milliseconds and reduced after
        // each member.
        long remainTime = waitTime == -1 ? -1 : unit.toMillis(waitTime);
        long time = System.currentTimeMillis();
        // The default hook returns the whole remaining budget, so a single member may use all of
        // it.
        long lockWaitTime = calcLockWaitTime(remainTime);

        int failedLocksLimit = failedLocksLimit();
        List<FineLock> acquiredLocks = new ArrayList<FineLock>(all.size());
        for (ListIterator<FineLock> iterator = all.listIterator(); iterator.hasNext(); ) {
            FineLock lock = iterator.next();
            boolean lockAcquired;
            try {
                // Only when both times are -1 does each member get a plain non-blocking tryLock.
                if (waitTime == -1 && leaseTime == -1) {
                    lockAcquired = lock.tryLock();
                } else {
                    // With no deadline the per-member wait is lockWaitTime itself, which is -1
                    // when the wait time was -1 but a lease was given.
                    long awaitTime = remainTime == -1 ? lockWaitTime : Math.min(lockWaitTime, remainTime);
                    lockAcquired = lock.tryLock(awaitTime, leaseTime == -1 ? -1 : unit.toMillis(leaseTime), TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                // Releases what this pass took before rethrowing, so an interrupted attempt leaves
                // none of the members held.
                unlockInner(acquiredLocks);
                throw e;
            } catch (Exception e) {
                // Any other exception counts as a missed lock; the member is unlocked as well in
                // case the call took it before failing, and unlock errors are only logged.
                unlockInner(Arrays.asList(lock));
                lockAcquired = false;
            }

            if (lockAcquired) {
                acquiredLocks.add(lock);
            } else {
                // Stops early and returns true when the members not held number exactly
                // failedLocksLimit(); the failing member is never in acquiredLocks, so at least
                // one member counts as not held here.
                if (all.size() - acquiredLocks.size() == failedLocksLimit()) {
                    break;
                }
                // The failure budget is used up: everything is given back, then the attempt either
                // fails at once (no wait time) or rewinds the iterator to the first member and
                // starts a fresh pass with a reset budget.
                if (failedLocksLimit == 0) {
                    unlockInner(acquiredLocks);
                    if (waitTime == -1) {
                        return false;
                    }
                    failedLocksLimit = failedLocksLimit();
                    acquiredLocks.clear();
                    while (iterator.hasPrevious()) {
                        iterator.previous();
                    }
                } else {
                    failedLocksLimit--;
                }
            }

            // The deadline is checked after every member, including the last, so a pass that ends
            // after the budget is spent releases everything and returns false.
            if (remainTime != -1) {
                remainTime -= System.currentTimeMillis() - time;
                time = System.currentTimeMillis();
                if (remainTime <= 0) {
                    unlockInner(acquiredLocks);
                    return false;
                }
            }
        }
        // Reached when the iterator runs past the end; an empty list returns true without touching
        // anything.
        return true;
    }

    /**
     * 每把锁的等待时间
     */
    protected long calcLockWaitTime(long remainTime) {
        return remainTime;
    }

    /**
     * 允许拿不到的锁的个数
     */
    protected int failedLocksLimit() {
        // 0 means every member must be held; a subclass returning n lets up to n members stay
        // unacquired.
        return 0;
    }

    /**
     * 放开给出的锁，放不开的记日志后跳过
     */
    protected void unlockInner(Collection<FineLock> locks) {
        for (FineLock lock : locks) {
            try {
                lock.unlock();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().debug("unlock {} failed: {}", lock, e.getMessage());
            }
        }
    }

    @Override
    public void unlock() {
        // Tries every member, including ones this thread may not hold; their failures go to the
        // debug log, not to the caller.
        unlockInner(getLocks());
    }

    @Override
    public boolean forceUnlock() {
        boolean result = true;
        for (FineLock lock : getLocks()) {
            // The non-short-circuit &= makes every member get force-unlocked even after one of
            // them returns false.
            result &= lock.forceUnlock();
        }
        return result;
    }

    @Override
    public boolean isLocked() {
        for (FineLock lock : getLocks()) {
            if (!lock.isLocked()) {
                return false;
            }
        }
        // An empty list counts as not locked, and isHeldByThread below treats it the same way.
        return !getLocks().isEmpty();
    }

    @Override
    public boolean isHeldByThread(long threadId) {
        for (FineLock lock : getLocks()) {
            if (!lock.isHeldByThread(threadId)) {
                return false;
            }
        }
        return !getLocks().isEmpty();
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return isHeldByThread(Thread.currentThread().getId());
    }

    @Override
    public int getHoldCount() {
        // Takes the smallest count over the members, since the whole is held only as often as its
        // least-held member; an empty list gives 0.
        int count = Integer.MAX_VALUE;
        for (FineLock lock : getLocks()) {
            count = Math.min(count, lock.getHoldCount());
        }
        return getLocks().isEmpty() ? 0 : count;
    }

    @Override
    public void destroy() {
        for (FineLock lock : getLocks()) {
            lock.destroy();
        }
    }

    @NotNull
    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }
}
