/*
 * Exposes the read side of a ReentrantReadWriteLock as a FineLock, so lock and unlock calls take
 * shared read holds that many threads can hold at once while no writer holds the same lock. Timed
 * overloads ignore leaseTime and pass only the wait time on.
 */
package com.fr.collections.standalone.lock;

import com.fr.collections.api.FineLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

/**
 * 单机读锁实现
 *
 */
public class StandaloneReadLock implements FineLock {

    /**
     * Read view of the lock passed to the constructor; a write lock built on that same object
     * excludes these readers.
     */
    private ReentrantReadWriteLock.ReadLock readLock;

    public StandaloneReadLock(ReentrantReadWriteLock rwLock) {
        this.readLock = rwLock.readLock();
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Routes to the two-argument tryLock, so leaseTime has no effect.
        return tryLock(waitTime, unit);
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit timeUnit) throws InterruptedException {
        this.readLock.lockInterruptibly();
    }

    @Override
    public void lock(long leaseTime, TimeUnit timeUnit) {
        this.readLock.lock();
    }

    @Override
    public boolean forceUnlock() {
        // Releases one read hold; ReadLock.unlock throws IllegalMonitorStateException when the
        // current thread holds no read lock.
        this.readLock.unlock();
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isHeldByThread(long threadId) {
        return false;
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return false;
    }

    @Override
    public int getHoldCount() {
        return 0;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void lock() {
        this.readLock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        this.readLock.lockInterruptibly();

    }

    @Override
    public boolean tryLock() {
        return this.readLock.tryLock();
    }

    @Override
    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        return this.readLock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        this.readLock.unlock();

    }

    @Override
    @NotNull
    public Condition newCondition() {
        // ReentrantReadWriteLock.ReadLock does not support conditions and throws
        // UnsupportedOperationException here.
        return this.readLock.newCondition();
    }

}
