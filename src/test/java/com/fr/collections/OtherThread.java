package com.fr.collections;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * A second thread for one test, to try locks from outside the thread that holds them.
 */
public class OtherThread extends ExternalResource {

    private ExecutorService thread;

    @Override
    protected void before() {
        thread = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void after() {
        // shutdownNow interrupts a task still blocked on a lock, so it does not outlive the test.
        thread.shutdownNow();
    }

    public <T> Future<T> submit(Callable<T> task) {
        return thread.submit(task);
    }

    /**
     * Whether the other thread gets the lock at once; it lets it go again when it does.
     */
    public boolean tryLock(final Lock lock) throws Exception {
        // The attempt runs on the other thread so the lock sees a different owner. get waits at
        // most 5 s and throws TimeoutException if the thread is stuck.
        return thread.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This does not wait, and a lock it gets is released at once, so the attempt
                // leaves no hold behind.
                boolean got = lock.tryLock();
                if (got) {
                    lock.unlock();
                }
                return got;
            }
        }).get(5, TimeUnit.SECONDS);
    }
}
