/*
 * Semaphore whose acquire and tryAcquire return a permit id string rather than void. That id is
 * what release, tryRelease and updateLeaseTime take back, and a lease time can be attached when
 * acquiring or later.
 */
package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

/**
 * 具有锁时间的信号量
 *
 */
public interface FinePermitExpirableSemaphore {


    String acquire() throws InterruptedException;


    String acquire(long leaseTime, TimeUnit unit) throws InterruptedException;

    String tryAcquire();


    String tryAcquire(long waitTime, TimeUnit unit) throws InterruptedException;


    String tryAcquire(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException;


    boolean tryRelease(String permitId);


    void release(String permitId);


    int availablePermits();


    boolean trySetPermits(int permits);


    void addPermits(int permits);


    boolean updateLeaseTime(String permitId, long leaseTime, TimeUnit unit);
}
