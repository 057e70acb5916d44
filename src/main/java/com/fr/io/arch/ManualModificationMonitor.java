/*
 * Scans a fixed set of resource directory observers on demand instead of watching them all the
 * time. start, check and run all lead to a single scan, and a running flag refuses a second scan
 * while one is active. During a scan, each observer whose directory needs caching gets a counting
 * listener for that pass only. The created, deleted and changed totals for that directory are
 * logged when the observer reports that its scan has stopped. stop destroys the observers.
 */
package com.fr.io.arch;

import com.fr.io.base.ResourcePaths;
import com.fr.io.base.arch.ModificationMonitorProvider;
import com.fr.io.monitor.BaseResourceAlterationListener;
import com.fr.io.monitor.ResourceAlterationListener;
import com.fr.io.monitor.ResourceAlterationObserver;
import com.fr.log.FineLoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 资源手动更新检测器
 */
public class ManualModificationMonitor implements ModificationMonitorProvider {

    private static final long serialVersionUID = 4599058873426391111L;

    /**
     * Has no observers, so a check on it only logs the start and completion lines.
     */
    public static final ManualModificationMonitor EMPTY = new ManualModificationMonitor();

    /**
     * Copy-on-write, so the loops in checkAndNotify and stop iterate over a snapshot.
     */
    private final List<ResourceAlterationObserver> observers = new CopyOnWriteArrayList<ResourceAlterationObserver>();

    /**
     * True only while run is inside a scan, because run resets it in its finally block.
     */
    private volatile boolean running = false;

    /**
     * One listener shared by every observer; it is attached and removed around each observer's
     * scan, so it counts only that pass.
     */
    private final transient ResourceAlterationListener counter = new AlterationRegister();

    public ManualModificationMonitor(ResourceAlterationObserver... observers) {
        Collections.addAll(this.observers, observers);
    }

    @Override
    public void start() {
        check();
    }

    @Override
    public void stop() {
        // Because run clears the flag when a scan ends, the observers are destroyed only if stop
        // arrives while a scan is in progress; otherwise stop logs and returns.
        if (!running) {
            FineLoggerFactory.getLogger().error("[Resource] Monitor is not running.");
            return;
        }
        running = false;
        for (ResourceAlterationObserver observer : observers) {
            observer.destroy();
        }
    }

    @Override
    public void check() {
        run();
    }

    @Override
    public void run() {
        try {
            // A call during an active scan throws here and is caught below, so the caller sees
            // only a logged error and no scan happens.
            if (running) {
                throw new IllegalStateException("[Resource] Monitor is already running, please wait!");
            }
            running = true;
            checkAndNotify();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            running = false;
        }
    }

    private void checkAndNotify() {
        FineLoggerFactory.getLogger().info("[Resource] Resource Manual Modification Monitor is running.");
        for (ResourceAlterationObserver observer : observers) {
            // Directories that needCache rejects are skipped and never scanned.
            if (ResourcePaths.needCache(observer.getDirectory())) {
                observer.addListener(counter);
                observer.checkAndNotify();
                // Detaching right after the scan keeps the counter out of any later scan of this
                // observer that is not run from here.
                observer.removeListener(counter);
            }
        }
        FineLoggerFactory.getLogger().info("[Resource] Resource Manual Modification Monitor completed.");
    }

    /**
     * Counts created, deleted and changed files for one observer scan and logs the totals when
     * that observer reports its stop.
     */
    private static final class AlterationRegister extends BaseResourceAlterationListener {

        final AtomicInteger createdCount = new AtomicInteger(0);
        final AtomicInteger deletedCount = new AtomicInteger(0);
        final AtomicInteger changedCount = new AtomicInteger(0);

        @Override
        public void onStart(ResourceAlterationObserver observer) {
            // The same counter is reused for every observer, so zeroing at each start keeps one
            // directory's totals from adding to the next.
            createdCount.set(0);
            deletedCount.set(0);
            changedCount.set(0);
        }

        @Override
        public void onStop(ResourceAlterationObserver observer) {
            FineLoggerFactory.getLogger().info("[Resource] Scan directory {} completed. Found {} created, {} deleted, {} changed.",
                    observer.getDirectory(), createdCount.get(), deletedCount.get(), changedCount.get());
        }

        @Override
        public void onFileCreate(String path) {
            createdCount.getAndIncrement();
        }

        @Override
        public void onFileChange(String path) {
            changedCount.getAndIncrement();
        }

        @Override
        public void onFileDelete(String path) {
            deletedCount.getAndIncrement();
        }
    }
}
