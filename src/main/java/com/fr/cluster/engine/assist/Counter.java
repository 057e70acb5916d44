/*
 * Counts calls from many threads and calls a listener once each time the count reaches a
 * threshold, then starts over at zero. count increments under a shared read lock and picks a
 * single firing thread inside a synchronized block, while reset clears the count under the
 * exclusive write lock.
 */
package com.fr.cluster.engine.assist;

import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 线程安全的计数器
 * 计数器到达条件后触发
 */
public class Counter {
    /**
     * One shared event object is passed on every listener call, and the payload is always null.
     */
    private static final Event<Null> COUNT_EVENT = new BaseEvent<>();

    private final int threshold;
    private final AtomicInteger count = new AtomicInteger(0);
    private final Listener<Null> listener;

    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    /**
     * Volatile so the pre-check outside the synchronized block sees a reset made by another
     * thread.
     */
    private volatile boolean fired = false;

    private Counter(int max, Listener<Null> listener) {
        this.threshold = max;
        this.listener = listener;
    }

    public static Counter on(int threshold, Listener<Null> listener) {
        assert threshold > 0;
        assert listener != null;

        return new Counter(threshold, listener);
    }

    public void count() {
        boolean firedHere = false;
        READ.lock();
        try {
            if (count.incrementAndGet() >= threshold && !fired) {
                // fire
                synchronized (this) {
                    if (!fired) {
                        firedHere = true;
                        try {
                            listener.on(COUNT_EVENT, null);
                        } catch (Throwable e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }
                    fired = true;
                }
            }
        } finally {
            READ.unlock();
        }

        // Reset runs only after the read lock is released, because a ReentrantReadWriteLock cannot
        // upgrade a held read lock to a write lock. With threshold 3, the third count fires, then
        // the count returns to 0 and three more calls are needed.
        if (firedHere) {
            reset();
        }
    }

    public void reset() {
        WRITE.lock();
        try {
            fired = false;
            count.set(0);
        } finally {
            WRITE.unlock();
        }
    }
}
