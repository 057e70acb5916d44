/*
 * Runs directory observers on a pausable scheduled executor. The constructor queues a task that
 * initializes every observer and then opens initializationLatch. Each scan waits on that latch
 * before calling checkAndNotify on each observer, so no scan proceeds until initialization has
 * finished. start schedules either single scans or a fixed-rate series depending on interval, and
 * stop shuts the executor down and destroys the observers.
 */
package com.fr.io.monitor;

import com.fr.log.FineLoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ResourceAlterationMonitor implements Runnable {

    /**
     * Delay in milliseconds between fixed-rate scans. A negative value makes each start run a
     * single scan.
     */
    private long interval;

    private final List<ResourceAlterationObserver> observers = new CopyOnWriteArrayList<ResourceAlterationObserver>();

    /**
     * Set only while run() is inside a scan, so start throws only when called mid-scan.
     */
    private volatile boolean running = false;

    /**
     * Set once the fixed-rate schedule is installed and never cleared, so later start calls add
     * only one-off scans.
     */
    private volatile boolean scheduledRunning = false;

    private PausableScheduledPoolExecutor executor = new PausableScheduledPoolExecutor(2);

    private final CountDownLatch initializationLatch = new CountDownLatch(1);

    public ResourceAlterationMonitor(long interval, ResourceAlterationObserver... observers) {
        this.interval = interval;
        Collections.addAll(this.observers, observers);
        this.initialize(observers);
    }

    public Iterable<ResourceAlterationObserver> getObservers() {
        return this.observers;
    }

    public synchronized void start() throws Exception {

        if (this.running) {
            throw new IllegalStateException("Monitor is already running, please wait!");
        }

        // Example: with interval -1, each start schedules one immediate scan. With interval 5000,
        // the first start schedules a scan every 5000 ms beginning now, and each later start adds
        // one immediate extra scan.
        if (this.interval < 0) {
            runOnce();
        } else {
            if (scheduledRunning) {
                runOnce();
            } else {
                runAtFixedRate();
            }
        }
    }

    private synchronized void initialize(final ResourceAlterationObserver... observers) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (ResourceAlterationObserver observer : observers) {
                    observer.initialize();
                }
                // Counted down only after every observer's initialize has returned.
                initializationLatch.countDown();
            }
        });
    }

    private synchronized void runAtFixedRate() {
        scheduledRunning = true;
        executor.scheduleAtFixedRate(this, 0, this.interval, TimeUnit.MILLISECONDS);
    }

    private synchronized void runOnce() throws Exception {
        executor.schedule(this, 0, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() throws Exception {

        // Works while a scan is in progress or a fixed-rate schedule exists; otherwise it throws.
        if (!this.running && !this.scheduledRunning) {
            throw new IllegalStateException("Monitor is not running");
        }

        this.running = false;
        executor.shutdown();

        for (ResourceAlterationObserver observer : this.observers) {
            observer.destroy();
        }

    }

    public synchronized void pause() {
        executor.pause();
    }

    public synchronized void resume() {
        executor.resume();
    }

    public boolean initialized() {
        // True once the initialization task has finished, since the latch starts at one.
        return initializationLatch.getCount() == 0;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void run() {
        try {
            running = true;
            // Waits for the constructor's initialization task before any observer is checked.
            initializationLatch.await();
            for (ResourceAlterationObserver observer : this.observers) {
                observer.checkAndNotify();
            }
        } catch (InterruptedException e) {
            // An interrupted wait skips this scan and is only logged. The finally block still
            // clears running, so start and stop see the correct state.
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            running = false;
        }
    }
}
