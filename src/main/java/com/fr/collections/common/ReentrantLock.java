/*
 * Counts re-entrant holds per thread on top of a StandaloneInternalLock built for one LockObject.
 * A thread's first acquisition asks the internal lock and stores the LockObject it returns under
 * the thread id; later acquisitions by that thread only raise the object's count, and unlock
 * releases the internal lock once the count reaches 0. Re-entry is gated by the path's reader
 * limit.
 */
package com.fr.collections.common;

import com.fr.collections.api.InternalLock;
import com.fr.collections.standalone.StandaloneInternalLock;
import com.fr.log.FineLoggerFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

public class ReentrantLock implements Lock {
    private InternalLock internalLock;

    /**
     * Maps thread id to the LockObject returned by the internal lock; an entry means the thread
     * holds this lock.
     */
    private Map<Long, LockObject> lockMap = new ConcurrentHashMap<>();


    public ReentrantLock(LockObject object) {
        internalLock = new StandaloneInternalLock(object);
    }

    @Override
    public void lock() {
        // Retries after each interrupt until acquired, then restores the interrupt flag so the
        // caller still sees it.
        boolean interrupted = false;
        while (true) {
            try {
                lockInterruptibly();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                FineLoggerFactory.getLogger().warn("lock failed, threadId: " + Thread.currentThread().getId());
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        long threadId = Thread.currentThread().getId();
        LockObject acquiredObject = this.lockMap.get(threadId);
        if (acquiredObject != null) {
            // At the reader limit a re-entering thread waits on the path's status array until
            // notified, unless it is the only thread recorded on the path: then no release but its
            // own could notify it.
            if (acquiredObject.getPath().reachReaderLimit()
                    && !acquiredObject.getPath().getLockMap().keySet().equals(Collections.singleton(threadId))) {
                //到达读锁数量上限
                int[] _readers = StandaloneInternalLock.getLockStatusArray(acquiredObject.getPath());
                // Waits on the array shared for this path until notified; an interrupt during the
                // wait is logged and the re-entry then goes ahead.
                synchronized (_readers) {
                    try {
                        _readers.wait();
                    } catch (InterruptedException e) {
                        FineLoggerFactory.getLogger().error("try Lock failed.thread: {}", threadId);
                    }
                }
            }

            acquiredObject.getLockCount().incrementAndGet();
            return;
        }

        // No timeout is passed here. A null result stores nothing, so a later unlock by this
        // thread returns at once.
        LockObject acquired = internalLock.acquireLock(null);
        if (acquired != null) {
            this.lockMap.put(threadId, acquired);
        }
    }

    @Override
    public boolean tryLock() {
        try {
            return tryLock(0L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            //ignored
        }
        return false;
    }

    @Override
    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        long millTime = unit.toMillis(time);
        long threadId = Thread.currentThread().getId();
        LockObject acquiredObject = this.lockMap.get(threadId);
        // Unlike lockInterruptibly, re-entry here never waits and has no exception for a path held
        // by this thread alone.
        if (acquiredObject != null) {
            // 读锁数量已到达上限， 加锁尝试失败
            if (acquiredObject.getPath().reachReaderLimit()) {
                return false;
            }
            acquiredObject.getLockCount().incrementAndGet();
            return true;
        }
        LockObject acquire;
        try {
            // Any exception from the internal lock is reported as false rather than thrown.
            acquire = internalLock.acquireLock(millTime);
        }catch (Exception e){
            return false;
        }


        if (acquire != null) {
            this.lockMap.put(threadId, acquire);
            return true;
        }

        return false;
    }

    @Override
    public void unlock() {
        long threadId = Thread.currentThread().getId();
        LockObject acquiredObject = this.lockMap.get(threadId);
        // A thread with no entry returns without effect; with count 2 unlock leaves 1 and returns,
        // and only going from 1 to 0 releases the internal lock.
        if (acquiredObject == null) {
            return;
        } else if (acquiredObject.getLockCount().decrementAndGet() > 0) {
            return;
        }

        try {
            internalLock.releaseLock();
        } catch (Exception e) {
            // A release failure is only logged; the entry is removed anyway, so the thread no
            // longer counts as a holder.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        this.lockMap.remove(threadId);
    }

    @Override
    @NotNull
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }
}
