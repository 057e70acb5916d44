package com.fr.ehcache.cluster;

/**
 * 线程处理类
 *
 */
public abstract class ThreadNamingRunnable implements Runnable {
    /**
     * The suffix to use to name the thread
     */
    protected final String threadNameSuffix;

    /**
     * constructor for subclasses
     *
     * @param threadNameSuffix the suffix to be used for naming the thread
     */
    public ThreadNamingRunnable(String threadNameSuffix) {
        this.threadNameSuffix = threadNameSuffix;
    }

    /**
     * Final so subclasses cannot skip the rename and restore; they put their work in runInternal.
     */
    @Override
    public final void run() {
        final Thread thread = Thread.currentThread();
        final String originalThreadName = thread.getName();
        try {
            // The suffix is appended, e.g. "pool-1-thread-2" plus suffix "-sync" gives
            // "pool-1-thread-2-sync".
            thread.setName(originalThreadName + threadNameSuffix);
            runInternal();
        } finally {
            // Restored even when runInternal throws, so pooled threads do not keep the suffix into
            // their next task.
            thread.setName(originalThreadName);
        }
    }

    /**
     * the method where the actual work occurs.
     */
    public abstract void runInternal();
}
