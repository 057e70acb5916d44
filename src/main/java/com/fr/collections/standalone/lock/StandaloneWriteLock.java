/*
 * Adapts the write lock of a ReentrantReadWriteLock to the FineLock interface by forwarding each
 * locking call to it. The lease times of the FineLock variants are ignored, so a hold lasts until
 * unlock, and destroy does nothing.
 */
package com.fr.collections.standalone.lock;

import com.fr.collections.api.FineLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

/**
 * 单机写锁实现
 *
 */
public class StandaloneWriteLock implements FineLock {

    /**
     * Shares its state with the ReentrantReadWriteLock it was built from, so it excludes that
     * lock's readers.
     */
    private final ReentrantReadWriteLock rwLock;

    /**
     * Taken from rwLock once at construction, so every call acts on the same write lock.
     */
    private final ReentrantReadWriteLock.WriteLock writeLock;

    public StandaloneWriteLock(ReentrantReadWriteLock rwLock) {
        this.rwLock = rwLock;
        this.writeLock = rwLock.writeLock();
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // leaseTime is dropped, and only waitTime bounds the call.
        return tryLock(waitTime, unit);
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit timeUnit) throws InterruptedException {
        this.writeLock.lockInterruptibly();
    }

    @Override
    public void lock(long leaseTime, TimeUnit timeUnit) {
        this.writeLock.lock();
    }

    /**
     * Releases one write hold of the current thread; it throws IllegalMonitorStateException when
     * the current thread holds none.
     */
    @Override
    public boolean forceUnlock() {
        this.writeLock.unlock();
        return true;
    }

    @Override
    public boolean isLocked() {
        // True while any thread holds the write lock, not only the current one.
        return this.rwLock.isWriteLocked();
    }

    /**
     * Only the current thread can be asked about.
     */
    @Override
    public boolean isHeldByThread(long threadId) {
        // For any other thread's id this returns false, whether or not that thread holds the write
        // lock.
        return Thread.currentThread().getId() == threadId && this.writeLock.isHeldByCurrentThread();
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return this.writeLock.isHeldByCurrentThread();
    }

    @Override
    public int getHoldCount() {
        // Counts the current thread's reentrant write holds; it is zero when the thread holds
        // none.
        return this.writeLock.getHoldCount();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void lock() {
        this.writeLock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        this.writeLock.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
        return this.writeLock.tryLock();
    }

    @Override
    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        return this.writeLock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        this.writeLock.unlock();
    }

    @Override
    @NotNull
    public Condition newCondition() {
        // Awaiting this condition requires the current thread to hold the write lock.
        return this.writeLock.newCondition();
    }
}
