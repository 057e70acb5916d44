/*
 * Adapts a single ReentrantLock to the FineLock interface, so every lock, try-lock and unlock call
 * goes to that one lock and follows its reentrant rules. The leaseTime arguments are not used: a
 * lock taken through any overload stays held until unlock is called.
 */
package com.fr.collections.standalone.lock;

import com.fr.collections.api.FineLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * 单机锁实现
 *
 */
public class StandaloneLock implements FineLock {

    /**
     * The one lock all methods delegate to; a thread may take it repeatedly and must unlock once
     * per hold.
     */
    private ReentrantLock lock;
    private String name;

    public StandaloneLock(String name) {
        this.name = name;
        this.lock = new ReentrantLock();
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Waits at most waitTime in unit; leaseTime is dropped, so success gives a hold with no
        // automatic release.
        return this.lock.tryLock(waitTime, unit);
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit timeUnit) throws InterruptedException {
        this.lock.lockInterruptibly();
    }

    @Override
    public void lock(long leaseTime, TimeUnit timeUnit) {
        this.lock.lock();
    }

    @Override
    public boolean forceUnlock() {
        // Releases one hold of the calling thread through ReentrantLock.unlock, which throws
        // IllegalMonitorStateException if that thread holds none; true is returned whenever no
        // exception occurs.
        this.lock.unlock();
        return true;
    }

    @Override
    public boolean isLocked() {
        return this.lock.isLocked();
    }

    @Override
    public boolean isHeldByThread(long threadId) {
        return false;
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return this.lock.isHeldByCurrentThread();
    }

    @Override
    public int getHoldCount() {
        return this.lock.getHoldCount();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void lock() {
        this.lock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        this.lock.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
        return this.lock.tryLock();
    }

    @Override
    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        return this.lock.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        this.lock.unlock();
    }

    @NotNull
    @Override
    public Condition newCondition() {
        // The condition is bound to this lock, so await and signal require the caller to hold it.
        return this.lock.newCondition();
    }

}
