/*
 * Counting semaphore with acquire, tryAcquire and release forms like Semaphore's, plus
 * trySetPermits and reducePermits to change the count.
 */
package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

public interface FineSemaphore extends FineCollectionObject {


    void acquire() throws InterruptedException;


    void acquire(int permits) throws InterruptedException;

    boolean tryAcquire();


    boolean tryAcquire(int permits);


    boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException;


    boolean tryAcquire(int permits, long timeout, TimeUnit unit) throws InterruptedException;

    void release();


    void release(int permits);


    int availablePermits();

    int drainPermits();


    boolean trySetPermits(int permits);


    void reducePermits(int permits);
}
