package com.fr.io.monitor;

import com.fr.concurrent.NamedThreadFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Scheduled pool whose tasks can be held back: after pause, a task due to run waits until
 * resume; tasks already running go on.
 */
public class PausableScheduledPoolExecutor extends ScheduledThreadPoolExecutor {

    private final ReentrantLock pauseLock = new ReentrantLock();

    private final Condition unpaused = pauseLock.newCondition();

    /**
     * Only read and written while holding pauseLock, so it needs no volatile.
     */
    private boolean paused;

    public PausableScheduledPoolExecutor(int corePoolSize) {
        super(corePoolSize, new NamedThreadFactory("ResourceAlterationMonitor"));
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // The superclass hook runs first; the wait happens on the worker thread just before the
        // task starts.
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // A loop, not an if: it covers spurious wakeups and a pause issued again before this
            // thread wakes.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // The interrupt flag is restored for the pool to see. The task then runs even though
            // the pool is still paused.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * holds back tasks not yet started
     */
    public void pause() {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * lets the held back tasks run
     */
    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            // signalAll, because every waiting worker must be released, not just one.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
