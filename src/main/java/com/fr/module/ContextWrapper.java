/*
 * A context that forwards its context operations to a base context, set once through
 * attachContext. Module and Activator extend it, so each shares the context it is attached to.
 * Until a base is attached, forwarded calls fail with a NullPointerException on the base field.
 * The deprecated methods at the end are aliases for the current find and execute methods.
 */
package com.fr.module;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.module.listener.StableKeyExecutor;
import com.fr.stable.Filter;
import com.fr.stable.Validator;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class ContextWrapper extends Context implements ModuleCompatible {
    /**
     * The base is null until attachContext runs, and it cannot be replaced afterwards.
     */
    private Context base;

    public ContextWrapper() {
    }

    public Context getContext() {
        return this.base;
    }

    public void attachContext(@NotNull Context context) {
        // A second attach throws IllegalStateException, so a wrapper stays bound to its first
        // context.
        if (this.base != null) {
            throw new IllegalStateException("Base context already set");
        }

        this.base = context;
    }

    /**
     * The wrapper's own inherited module field is not used; the module always comes from the base.
     */
    public Module getModule() {
        return base.getModule();
    }

    /**
     * This method and the thread methods after it delegate to the base. With a ContextImpl base,
     * the pools belong to that module's executor.
     */
    public ExecutorService newFixedThreadPool(int nThreads) {
        return base.newFixedThreadPool(nThreads);
    }

    public ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        return base.newFixedThreadPool(nThreads, threadFactory);
    }

    public ExecutorService newSingleThreadExecutor() {
        return base.newSingleThreadExecutor();
    }

    public ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
        return base.newSingleThreadExecutor(threadFactory);
    }

    public ExecutorService newCachedThreadPool() {
        return base.newCachedThreadPool();
    }

    public ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        return base.newCachedThreadPool(threadFactory);
    }

    public ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return base.newSingleThreadScheduledExecutor();
    }

    public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
        return base.newSingleThreadScheduledExecutor(threadFactory);
    }

    public ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        return base.newScheduledThreadPool(corePoolSize);
    }

    public ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
        return base.newScheduledThreadPool(corePoolSize, threadFactory);
    }

    public ExecutorService unconfigurableExecutorService(ExecutorService executorService) {
        return base.unconfigurableExecutorService(executorService);
    }

    public ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executorService) {
        return base.unconfigurableScheduledExecutorService(executorService);
    }

    public ExecutorService newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        return base.newThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public ForkJoinPool newForkJoinPool() {
        return base.newForkJoinPool();
    }

    public ForkJoinPool newForkJoinPool(int parallelism, ForkJoinPool.ForkJoinWorkerThreadFactory factory, Thread.UncaughtExceptionHandler handler, boolean asyncMode) {
        return base.newForkJoinPool(parallelism, factory, handler, asyncMode);
    }

    public Thread newThread(Runnable task) {
        return base.newThread(task);
    }

    public Thread newThread(Runnable task, String name) {
        return base.newThread(task, name);
    }

    public Thread newThread(ThreadGroup group, Runnable task, String name, long stackSize) {
        return base.newThread(group, task, name, stackSize);
    }

    public void shutdownNowThreadPoolNow() {
        base.shutdownNowThreadPoolNow();
    }

    public void shutdownThreadPool() {
        base.shutdownThreadPool();
    }

    /**
     * Singleton and mutable calls reach the base's repository, so the wrapper stores nothing of
     * its own.
     */
    public <T> void setSingleton(Class<T> type, T singleton) {
        base.setSingleton(type, singleton);
    }

    public <T> T getSingleton(Class<T> type) {
        return base.getSingleton(type);
    }

    public <T> T findSingleton(Class<T> type) {
        return base.findSingleton(type);
    }

    public <T> T removeSingleton(Class<T> type) {
        return base.removeSingleton(type);
    }

    public <T> void addMutable(StableKey<T> key, T... mutable) {
        base.addMutable(key, mutable);
    }

    public <T> List<T> findMutableBackwards(StableKey<T> key) {
        return base.findMutableBackwards(key);
    }

    public <T> List<T> findMutable(StableKey<T> key) {
        return base.findMutable(key);
    }

    public void clearMutable(StableKey key) {
        base.clearMutable(key);
    }

    public <T> void executeMutable(StableKey<T> key, StableKeyExecutor<T> executor) {
        base.executeMutable(key, executor);
    }

    public <T> void bindValidator(StableKey<T> key, Validator<T> validator) {
        base.bindValidator(key, validator);
    }

    public <T> Validator<T> getValidator(StableKey<T> key) {
        return base.getValidator(key);
    }

    /**
     * Listeners go through the base. A ContextImpl base removes them when its module stops.
     */
    public <T> void listenEvent(Event<T>[] events, Listener<T> listener) {
        base.listenEvent(events, listener);
    }

    public <T> void listenEvent(Event<T> event, Listener<T> listener) {
        base.listenEvent(event, listener);
    }

    public <T> void listenEvent(Event<T> event, Listener<T> listener, Filter<T> filter) {
        base.listenEvent(event, listener, filter);
    }

    @Deprecated
    public <T> T upFindSingleton(Class<T> type) {
        // This runs the full search, ancestors and then previous modules, not only an upward
        // lookup.
        return this.findSingleton(type);
    }

    @Deprecated
    public <T> T leftFindSingleton(Class<T> type) {
        // This is identical to upFindSingleton: both run the same combined search.
        return this.findSingleton(type);
    }

    @Deprecated
    public <T> List<T> rightCollectMutable(StableKey<T> key) {
        // This collects from the root across the whole getNext chain, not only the modules to the
        // right.
        return this.findMutable(key);
    }

    @Deprecated
    public <T> void registerMutable(StableKey<T> key, StableKeyExecutor<T> handler) {
        // Registers the handler with the registry through executeMutable, so it is unregistered
        // when the module stops.
        this.executeMutable(key, handler);
    }
}
