package com.fr.collections.cluster.pubsub;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一把锁在本节点上的等待信息
 * The threads of this node waiting on one lock share the entry: each subscribe counts one more
 * waiter, and an unlock message releases the latch once.
 */
public class LockEntry {

    /**
     * Starts with no permits, so a waiter blocks until an unlock message releases one.
     */
    private final Semaphore latch = new Semaphore(0);

    private final AtomicInteger counter = new AtomicInteger();

    public Semaphore getLatch() {
        return latch;
    }

    /**
     * @return 加入后的等待者数
     */
    public int acquire() {
        // The waiter count is kept apart from the latch permits.
        return counter.incrementAndGet();
    }

    /**
     * @return 离开后的等待者数
     */
    public int release() {
        return counter.decrementAndGet();
    }

    public int count() {
        return counter.get();
    }
}
