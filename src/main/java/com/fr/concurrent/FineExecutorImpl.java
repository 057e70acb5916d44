/*
 * Binds the FineExecutors factories to one group name. Every factory method forwards to the
 * matching FineExecutors overload with the identifier appended, so the executor or thread is
 * recorded under that group. The two shutdown methods then stop every object recorded under that
 * group, including any registered by direct FineExecutors calls that use the same name.
 */
package com.fr.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FineExecutorImpl implements FineExecutor {
    /**
     * FineExecutors treats the empty identifier as blank, so DEFAULT records into OTHER_GROUP and
     * shares that group with every FineExecutors overload called without a group.
     */
    public static final FineExecutorImpl DEFAULT = new FineExecutorImpl("");
    private String identifier;

    public FineExecutorImpl(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Uses the fully qualified class name, so two instances built from the same class share one
     * group and shut down each other's objects.
     */
    public FineExecutorImpl(Class clazz) {
        this(clazz.getName());
    }

    @Override
    public ExecutorService newFixedThreadPool(int nThreads) {
        // The default thread factory is built from FineExecutors.class rather than from the
        // identifier, and the same holds for the other overloads that take no factory.
        return FineExecutors.newFixedThreadPool(nThreads, new NamedThreadFactory(FineExecutors.class), identifier);
    }

    @Override
    public ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        return FineExecutors.newFixedThreadPool(nThreads, threadFactory, identifier);
    }

    @Override
    public ExecutorService newSingleThreadExecutor() {
        return FineExecutors.newSingleThreadExecutor(new NamedThreadFactory(FineExecutors.class), identifier);
    }

    @Override
    public ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
        return FineExecutors.newSingleThreadExecutor(threadFactory, identifier);
    }

    @Override
    public ExecutorService newCachedThreadPool() {
        return FineExecutors.newCachedThreadPool(new NamedThreadFactory(FineExecutors.class), identifier);
    }

    @Override
    public ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        return FineExecutors.newCachedThreadPool(threadFactory, identifier);
    }

    @Override
    public ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return FineExecutors.newSingleThreadScheduledExecutor(new NamedThreadFactory(FineExecutors.class), identifier);
    }

    @Override
    public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
        return FineExecutors.newSingleThreadScheduledExecutor(threadFactory, identifier);
    }

    @Override
    public ScheduledExecutorService newScheduledThreadPool(int nThreads) {
        return FineExecutors.newScheduledThreadPool(nThreads, new NamedThreadFactory(FineExecutors.class), identifier);
    }

    @Override
    public ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
        return FineExecutors.newScheduledThreadPool(corePoolSize, threadFactory, identifier);
    }

    @Override
    public ExecutorService unconfigurableExecutorService(ExecutorService executor) {
        // The wrapper, not the given executor, is recorded under the group; shutting the group
        // down still reaches the given executor because the wrapper passes shutdown calls through.
        return FineExecutors.unconfigurableExecutorService(executor, identifier);
    }

    @Override
    public ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor) {
        return FineExecutors.unconfigurableScheduledExecutorService(executor, identifier);
    }

    @Override
    public ExecutorService newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        return FineExecutors.newThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, identifier);
    }

    @Override
    public ForkJoinPool newForkJoinPool() {
        return FineExecutors.newForkJoinPool(identifier);
    }

    @Override
    public ForkJoinPool newForkJoinPool(int parallelism, ForkJoinPool.ForkJoinWorkerThreadFactory factory, Thread.UncaughtExceptionHandler handler, boolean asyncMode) {
        return FineExecutors.newForkJoinPool(parallelism, factory, handler, asyncMode, identifier);
    }

    @Override
    public Thread newThread(Runnable r) {
        // The thread name defaults to the fully qualified name of FineExecutors.
        return FineExecutors.newThread(r, FineExecutors.class.getName(), identifier);
    }

    @Override
    public Thread newThread(Runnable r, String name) {
        return FineExecutors.newThread(r, name, identifier);
    }

    @Override
    public Thread newThread(ThreadGroup group, Runnable r, String name, long stackSize) {
        // The ThreadGroup argument is the JDK thread group the thread joins; it is unrelated to
        // the identifier, which only decides the registry group.
        return FineExecutors.newThread(group, r, name, stackSize, identifier);
    }

    @Override
    public void shutdownNowThreadPoolNow() {
        // Attempts to stop running tasks and drops queued ones in each executor of this group,
        // interrupts the group's recorded threads, and then removes the group's records.
        FineExecutors.shutdownNow(identifier);
    }

    @Override
    public void shutdownThreadPool() {
        FineExecutors.shutdown(identifier);
    }
}
