/*
 * A concrete context bound to one module. createAndAttach wires it into the module and the
 * module's activator, gives it its own executor, and adds a stop hook that shuts that executor's
 * pools down. Thread calls go to that executor, singletons and mutables go to a private
 * repository, and event listeners are registered globally and removed when the module stops.
 * Validators are kept only in the root context; other contexts forward binding and lookup to the
 * root module. Mutable lookups start at the root and follow the getNext chain.
 */
package com.fr.module;

import com.fr.concurrent.FineExecutor;
import com.fr.concurrent.FineExecutorImpl;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.event.ListenerAdaptor;
import com.fr.module.engine.FineModule;
import com.fr.module.engine.FineRepository;
import com.fr.module.listener.CommonStableKeyRegistry;
import com.fr.module.listener.StableKeyExecutor;
import com.fr.stable.Filter;
import com.fr.stable.Validator;
import com.fr.stable.Validators;
import com.fr.stable.lifecycle.LifecycleFatalError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class ContextImpl extends Context {
    private FineExecutor executor;
    /**
     * Each context has its own repository. setSingleton, getSingleton, addMutable and clearMutable
     * touch only this one.
     */
    private ModuleStableRepository repository = new FineRepository();
    /**
     * This is non-null only in the root context and null elsewhere. Any direct access must sit
     * behind an isRoot check, as bindValidator and getValidator do.
     */
    private Map<StableKey<?>, Validator<?>> validators;

    /**
     * The constructor is private, so instances exist only through createAndAttach and are always
     * attached to a module.
     */
    private ContextImpl() {
    }

    private void attach(FineModule module) {
        // The module must be set first, because isRoot below reads getModule().getParent().
        this.setModule(module);
        // The module and its activator both take this instance as their base context, so their
        // context calls arrive here.
        module.attachContext(this);
        module.getActivator().attachContext(this);
        // Each module gets a separate executor, created with the module's class.
        this.executor = new FineExecutorImpl(module.getClass());

        // Only the root creates the validator map, as a concurrent map with initial capacity 4.
        if (this.isRoot()) {
            this.validators = new ConcurrentHashMap<StableKey<?>, Validator<?>>(4);
        } else {
            this.validators = null;
        }

        // On module stop, the pools made through this context are shut down, so they do not
        // outlive the module.
        module.onStop(new ListenerAdaptor() {
            protected void on(Event event) {
                ContextImpl.this.executor.shutdownThreadPool();
            }
        });
    }

    public static void createAndAttach(FineModule module) {
        new ContextImpl().attach(module);
    }

    /**
     * A module with no parent counts as the root. This relies on setModule having run in attach.
     */
    private boolean isRoot() {
        return this.getModule().getParent() == null;
    }

    /**
     * The cast holds because attach accepts only a FineModule.
     */
    public FineModule getModule() {
        return (FineModule) super.getModule();
    }

    /**
     * This method and the thread methods that follow forward to the executor created in attach.
     */
    public ExecutorService newFixedThreadPool(int nThreads) {
        return executor.newFixedThreadPool(nThreads);
    }

    public ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        return executor.newFixedThreadPool(nThreads, threadFactory);
    }

    public ExecutorService newSingleThreadExecutor() {
        return executor.newSingleThreadExecutor();
    }

    public ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
        return executor.newSingleThreadExecutor(threadFactory);
    }

    public ExecutorService newCachedThreadPool() {
        return executor.newCachedThreadPool();
    }

    public ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        return executor.newCachedThreadPool(threadFactory);
    }

    public ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return executor.newSingleThreadScheduledExecutor();
    }

    public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
        return executor.newSingleThreadScheduledExecutor(threadFactory);
    }

    public ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        return executor.newScheduledThreadPool(corePoolSize);
    }

    public ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
        return executor.newScheduledThreadPool(corePoolSize, threadFactory);
    }

    public ExecutorService unconfigurableExecutorService(ExecutorService executorService) {
        return executor.unconfigurableExecutorService(executorService);
    }

    public ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executorService) {
        return executor.unconfigurableScheduledExecutorService(executorService);
    }

    public ExecutorService newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        return executor.newThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public ForkJoinPool newForkJoinPool() {
        return executor.newForkJoinPool();
    }

    public ForkJoinPool newForkJoinPool(int parallelism, ForkJoinPool.ForkJoinWorkerThreadFactory factory, Thread.UncaughtExceptionHandler handler, boolean asyncMode) {
        return executor.newForkJoinPool(parallelism, factory, handler, asyncMode);
    }

    public Thread newThread(Runnable task) {
        return executor.newThread(task);
    }

    public Thread newThread(Runnable task, String name) {
        return executor.newThread(task, name);
    }

    public Thread newThread(ThreadGroup group, Runnable task, String name, long stackSize) {
        return executor.newThread(group, task, name, stackSize);
    }

    public void shutdownNowThreadPoolNow() {
        executor.shutdownNowThreadPoolNow();
    }

    public void shutdownThreadPool() {
        executor.shutdownThreadPool();
    }

    public <T> void listenEvent(Event<T>[] events, final Listener<T> listener) {
        // The listener is registered globally, and a stop hook unregisters the same listener.
        // Without the hook it would keep receiving events after the module stops.
        EventDispatcher.listen(events, listener);
        this.getModule().onStop(new ListenerAdaptor() {
            protected void on(Event event) {
                EventDispatcher.stopListen(listener);
            }
        });
    }

    public <T> void listenEvent(Event<T> event, final Listener<T> listener) {
        // The same pattern for one event: listen now, stop listening when the module stops.
        EventDispatcher.listen(event, listener);
        this.getModule().onStop(new ListenerAdaptor() {
            protected void on(Event event) {
                EventDispatcher.stopListen(listener);
            }
        });
    }

    public <T> void listenEvent(Event<T> event, final Listener<T> listener, Filter<T> filter) {
        // The filter is passed only to listen. Unregistering on stop is by listener alone.
        EventDispatcher.listen(event, listener, filter);
        this.getModule().onStop(new ListenerAdaptor() {
            protected void on(Event event) {
                EventDispatcher.stopListen(listener);
            }
        });
    }

    public <T> void setSingleton(Class<T> type, T singleton) {
        repository.setSingleton(type, singleton);
    }

    public <T> T getSingleton(Class<T> type) {
        return repository.getSingleton(type);
    }

    public <T> T findSingleton(Class<T> type) {
        // Searches up through the module's ancestors first, then through previous modules only if
        // that finds nothing. The result is null if both searches fail, and the cast is unchecked.
        Object s = this.getModule().findSingletonUp(type);
        if (s == null) {
            s = this.getModule().findSingletonPrevious(type);
        }

        return (T) s;
    }

    public <T> T removeSingleton(Class<T> type) {
        return repository.removeSingleton(type);
    }

    public <T> void addMutable(StableKey<T> key, T... mutable) {
        // A null key or a null varargs array returns without doing anything. A null element inside
        // the array is still validated.
        if (mutable == null || key == null) {
            return;
        }

        for (Object value : mutable) {
            // Each value is checked against the root's validator for the key and stored as soon as
            // it passes. For example, with addMutable(k, a, b) where b fails, a is already stored
            // when LifecycleFatalError is thrown.
            if (!Validators.validate(this.getValidator(key), value)) {
                throw new LifecycleFatalError("Invalid mutable by key " + key + "." + "value " + value);

            }

            repository.addMutable(key, (T) value);
        }
    }

    /**
     * 找到key对应所有注册的 Mutable 对象集合
     *
     * @param key module key
     * @param <T> 返回的对象
     * @return 已经注册的 key 对应的对象集合
     */
    public <T> List<T> findMutableBackwards(StableKey<T> key) {
        // Copies into a new list, so the appending below never changes the repository's own list.
        List ret = new ArrayList(repository.findMutableBackwards(key));
        FineModule next = getModule().getNext();

        if (next != null) {
            // Appends results recursively from the next module onward, so the order is this
            // module's entries, then the next one's. For a chain R, A, B, the list holds R's, then
            // A's, then B's.
            ret.addAll(next.findMutableBackwards(key));
        }

        return ret;
    }

    /**
     * 找到key 对应的所有注册的 Mutable 对象集合
     * 可以找到 父module 或者 子module 中所有实现了 key 的对象
     *
     * @param key module key
     * @param <T> 注册的对象
     * @return 已经注册的 key 对应的对象集合
     */
    public <T> List<T> findMutable(StableKey<T> key) {
        // Starts at the root, so the whole getNext chain is covered whichever module's context is
        // asked.
        return ((FineModule) this.getModule().getRoot()).findMutableBackwards(key);
    }

    public void clearMutable(StableKey key) {
        // Clears the key only in this context's repository. Entries held by other modules stay.
        this.repository.clearMutable(key);
    }

    /**
     * 注册 key 对应的执行器，模块停止时注销
     */
    public <T> void executeMutable(StableKey<T> key, @NotNull StableKeyExecutor<T> executor) {
        // The registry receives the list found at registration time. That list is a fresh copy, so
        // later addMutable calls do not change it.
        CommonStableKeyRegistry.register(key, this.findMutable(key), executor);

        this.getModule().onStop(new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                // The key is unregistered when this module stops.
                CommonStableKeyRegistry.unregister(key);
            }
        });
    }

    public <T> void bindValidator(StableKey<T> key, Validator<T> validator) {
        // Only the root stores validators. Other contexts pass the call to the root module, which
        // reaches the root context, so the null and duplicate checks always apply.
        if (this.isRoot()) {
            if (key == null || validator == null) {
                throw new IllegalArgumentException("key or validator is null");
            }

            if (this.validators.containsKey(key)) {
                // Each key can be bound only once. A second validator for the same key is
                // rejected.
                throw new IllegalArgumentException("Validator already exist by key " + key);
            }

            this.validators.put(key, validator);
        } else {
            this.getModule().getRoot().bindValidator(key, validator);
        }
    }

    public <T> Validator<T> getValidator(@NotNull StableKey<T> key) {
        if (this.isRoot()) {
            // Returns null when no validator is bound for the key. The key must not be null,
            // because the map rejects null lookups.
            return (Validator<T>) this.validators.get(key);
        }

        return this.getModule().getRoot().getValidator(key);
    }
}
