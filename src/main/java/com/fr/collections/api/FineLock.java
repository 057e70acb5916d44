/*
 * Reentrant lock extended with lease-time variants of lock, forceUnlock, and queries on whether
 * and by which thread it is held and how often.
 */
package com.fr.collections.api;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * 做 lock,可重入
 */
public interface FineLock extends Lock, FineCollectionObject {

    void lockInterruptibly(long leaseTime, TimeUnit timeUnit) throws InterruptedException;

    void lock(long leaseTime, TimeUnit timeUnit);

    boolean forceUnlock();

    boolean isLocked();

    boolean isHeldByThread(long threadId);

    boolean isHeldByCurrentThread();

    int getHoldCount();

    void destroy();

    /**
     * Takes both a wait time and a time to live, measured in the one unit given.
     */
    boolean tryLock(long waitTime, long timeToLive, TimeUnit timeUnit) throws InterruptedException;
}
