/*
 * Creates executors, pools and threads through the JDK Executors, ThreadPoolExecutor and
 * ForkJoinPool and records each one under a string group, so a single group or everything can be
 * stopped later. Each recording factory goes through executorCreated or threadCreated, which map a
 * null or blank group to OTHER_GROUP and add the object to a synchronized Guava multimap. The
 * shutdown methods walk those multimaps, stop or interrupt each entry, and then drop the records.
 * The Callable helpers and the unconfigurable overloads without a group only delegate to Executors
 * and record nothing.
 */
package com.fr.concurrent;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.guava.collect.ArrayListMultimap;
import com.fr.third.guava.collect.ListMultimap;
import com.fr.third.guava.collect.Multimap;
import com.fr.third.guava.collect.Multimaps;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FineExecutors {
  /**
   * Group key used when a caller gives a null or blank group, and by every overload that takes no
   * group.
   */
  public static final String OTHER_GROUP = "other_group";

  /**
   * Backing multimap; an ArrayListMultimap keeps duplicates and insertion order, so an executor
   * registered twice is held twice and groups are walked in creation order.
   */
  private static final ListMultimap<String, ExecutorService> EXECUTOR_MAP = ArrayListMultimap.create();
  /**
   * Synchronized view used for every write and by the shutdown methods.
   */
  private static final Multimap<String, ExecutorService> EXECUTORS = Multimaps.synchronizedMultimap(EXECUTOR_MAP);

  /**
   * Same layout for bare threads, keyed by group.
   */
  private static final ListMultimap<String, Thread> THREADS_MAP = ArrayListMultimap.create();
  private static final Multimap<String, Thread> THREADS = Multimaps.synchronizedMultimap(THREADS_MAP);

  public static int getExecutorsSize() {
    return EXECUTOR_MAP.size();
  }

  /**
   * ListMultimap.get never returns null, so an unknown group yields 0.
   */
  public static int getExecutorsSize(String group) {
    return EXECUTOR_MAP.get(group).size();
  }

  public static int getThreadsSize() {
    return THREADS.size();
  }

  public static int getThreadsSize(String group) {
    return THREADS.get(group).size();
  }

  private static <T extends ExecutorService> T executorCreated(T executor) {
    return executorCreated(null, executor);
  }

  /**
   * Null and blank groups both land in OTHER_GROUP, so newFixedThreadPool(2, f, null) and
   * newFixedThreadPool(2, f, "") are stopped together by shutdown(null). Records stay until a
   * shutdown method removes them, even if the caller stops the executor itself.
   */
  private static <T extends ExecutorService> T executorCreated(String group, T executor) {
    if (StringUtils.isBlank(group)) {
      group = OTHER_GROUP;
    }

    EXECUTORS.put(group, executor);

    return executor;
  }

  private static <T extends Thread> T threadCreated(T thread) {
    return threadCreated(null, thread);
  }

  /**
   * Threads are recorded as the factory returns them; this method does not start them.
   */
  private static <T extends Thread> T threadCreated(String group, T thread) {
    if (StringUtils.isBlank(group)) {
      group = OTHER_GROUP;
    }

    THREADS.put(group, thread);

    return thread;
  }

  /**
   * Overloads without a group record into OTHER_GROUP through the single-argument executorCreated.
   */
  public static ExecutorService newFixedThreadPool(int nThreads) {
    return newFixedThreadPool(nThreads, new NamedThreadFactory(FineExecutors.class));
  }

  public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
    return executorCreated(Executors.newFixedThreadPool(nThreads, threadFactory));
  }
  /**
   * Executors.newFixedThreadPool throws IllegalArgumentException for nThreads below 1 before
   * anything is recorded.
   */
  public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory, String group) {
    return executorCreated(group, Executors.newFixedThreadPool(nThreads, threadFactory));
  }

  public static ExecutorService newSingleThreadExecutor() {
    return newSingleThreadExecutor(new NamedThreadFactory(FineExecutors.class));
  }

  public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
    return executorCreated(Executors.newSingleThreadExecutor(threadFactory));
  }

  public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, String group) {
    return executorCreated(group, Executors.newSingleThreadExecutor(threadFactory));
  }

  public static ExecutorService newCachedThreadPool() {
    return newCachedThreadPool(new NamedThreadFactory(FineExecutors.class));
  }

  public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
    return executorCreated(Executors.newCachedThreadPool(threadFactory));
  }

  public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory, String group) {
    return executorCreated(group, Executors.newCachedThreadPool(threadFactory));
  }

  public static ScheduledExecutorService newSingleThreadScheduledExecutor() {
    return newSingleThreadScheduledExecutor(new NamedThreadFactory(FineExecutors.class));
  }

  public static ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
    return executorCreated(Executors.newSingleThreadScheduledExecutor(threadFactory));
  }

  public static ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory, String group) {
    return executorCreated(group, Executors.newSingleThreadScheduledExecutor(threadFactory));
  }

  public static ScheduledExecutorService newScheduledThreadPool(int nThreads) {
    return newScheduledThreadPool(nThreads, new NamedThreadFactory(FineExecutors.class));
  }

  public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
    return executorCreated(Executors.newScheduledThreadPool(corePoolSize, threadFactory));
  }

  public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory, String group) {
    return executorCreated(group, Executors.newScheduledThreadPool(corePoolSize, threadFactory));
  }

  public static ExecutorService newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
    return executorCreated(new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory));
  }

  public static ExecutorService newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, String group) {
    return executorCreated(group, new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory));
  }

  /**
   * Uses the no-argument ForkJoinPool, whose parallelism defaults to the number of available
   * processors.
   */
  public static ForkJoinPool newForkJoinPool(String group) {
    return executorCreated(group, new ForkJoinPool());
  }

  public static ForkJoinPool newForkJoinPool(int parallelism, ForkJoinPool.ForkJoinWorkerThreadFactory factory, Thread.UncaughtExceptionHandler handler, boolean asyncMode, String group) {
    return executorCreated(group, new ForkJoinPool(parallelism, factory, handler, asyncMode));
  }

  /**
   * The thread factory is built from the runnable's class rather than from a caller-given name.
   */
  public static Thread newThread(Runnable r) {
    return threadCreated(new NamedThreadFactory(r.getClass()).newThread(r));
  }

  public static Thread newThread(Runnable r, String name) {
    return threadCreated(new NamedThreadFactory(name).newThread(r));
  }

  public static Thread newThread(Runnable r, String name, String group) {
    return threadCreated(group, new NamedThreadFactory(name).newThread(r));
  }

  /**
   * The JDK ThreadGroup argument is passed through to the thread; the registry group is
   * OTHER_GROUP here and threadGroup in the next overload.
   */
  public static Thread newThread(ThreadGroup group, Runnable r, String name, long stackSize) {
    return threadCreated(NamedThreadFactory.newThread(group, r, name, stackSize));
  }

  public static Thread newThread(ThreadGroup group, Runnable r, String name, long stackSize, String threadGroup) {
    return threadCreated(threadGroup, NamedThreadFactory.newThread(group, r, name, stackSize));
  }

  /**
   * Calls shutdown on every recorded executor, which lets submitted tasks finish but accepts no
   * new ones; an exception from one executor is logged so the loop still reaches the rest. All
   * records are then cleared, and recorded threads are only interrupted, so a thread that ignores
   * interrupts keeps running after its record is gone.
   */
  public synchronized static void shutdownAll() {
    for (ExecutorService executorService : EXECUTORS.values()) {
      try {
        if(!executorService.isShutdown()) {
          executorService.shutdown();
        }
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    EXECUTORS.clear();

    for (Thread thread : THREADS.values()) {
      try {
        thread.interrupt();
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    THREADS.clear();
  }

  /**
   * Works like shutdownAll for one group, with null or blank mapped to OTHER_GROUP. Example: with
   * group "a" holding two pools and one thread, both pools get shutdown, the thread is
   * interrupted, and getExecutorsSize("a") and getThreadsSize("a") both return 0 afterwards; an
   * unknown group does nothing.
   */
  public synchronized static void shutdown(String group) {
    if (StringUtils.isBlank(group)) {
      group = OTHER_GROUP;
    }
    for (ExecutorService executorService : EXECUTORS.get(group)) {
      try {
        if(!executorService.isShutdown()) {
          executorService.shutdown();
        }
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    EXECUTORS.removeAll(group);

    for (Thread thread : THREADS.get(group)) {
      try {
        thread.interrupt();
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    THREADS.removeAll(group);
  }

  /**
   * Works like shutdownAll but calls shutdownNow, which attempts to stop running tasks and
   * discards queued ones; the list of discarded tasks it returns is not kept.
   */
  public synchronized static void shutdownAllNow() {
    for (ExecutorService executorService : EXECUTORS.values()) {
      try {
        if(!executorService.isShutdown()) {
          executorService.shutdownNow();
        }
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    EXECUTORS.clear();

    for (Thread thread : THREADS.values()) {
      try {
        thread.interrupt();
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    THREADS.clear();
  }

  /**
   * Group-scoped form of shutdownAllNow; null and blank groups map to OTHER_GROUP as elsewhere.
   */
  public synchronized static void shutdownNow(String group) {
    if (StringUtils.isBlank(group)) {
      group = OTHER_GROUP;
    }
    for (ExecutorService executorService : EXECUTORS.get(group)) {
      try {
        if(!executorService.isShutdown()) {
          executorService.shutdownNow();
        }
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    EXECUTORS.removeAll(group);

    for (Thread thread : THREADS.get(group)) {
      try {
        thread.interrupt();
      } catch (Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }
    }
    THREADS.removeAll(group);
  }

  /**
   * Unlike the other factories without a group, this overload records nothing, so no shutdown
   * method reaches the wrapper.
   */
  public static ExecutorService unconfigurableExecutorService(ExecutorService executor) {
    return Executors.unconfigurableExecutorService(executor);
  }

  /**
   * Records the wrapper under the group; shutting the group down reaches the given executor
   * through it, and the given executor stays recorded under its own group if it has one.
   */
  public static ExecutorService unconfigurableExecutorService(ExecutorService executor, String group) {
    return executorCreated(group, Executors.unconfigurableExecutorService(executor));
  }

  public static ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor) {
    return Executors.unconfigurableScheduledExecutorService(executor);
  }

  public static ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor, String group) {
    return executorCreated(group, Executors.unconfigurableScheduledExecutorService(executor));
  }

  public static <T> Callable<T> callable(Runnable task, T result) {
    return Executors.callable(task, result);
  }

  public static Callable<Object> callable(Runnable task) {
    return Executors.callable(task);
  }

  public static Callable<Object> callable(final PrivilegedAction<?> action) {
    return Executors.callable(action);
  }

  public static Callable<Object> callable(final PrivilegedExceptionAction<?> action) {
    return Executors.callable(action);
  }

  /**
   * Captures the caller's access control context at this call, not when the callable later runs.
   */
  public static <T> Callable<T> privilegedCallable(Callable<T> callable) {
    return Executors.privilegedCallable(callable);
  }

  /**
   * Captures the current thread's context class loader now and sets it around each later call, so
   * call this where that loader is already the one wanted.
   */
  public static <T> Callable<T> privilegedCallableUsingCurrentClassLoader(Callable<T> callable) {
    return Executors.privilegedCallableUsingCurrentClassLoader(callable);
  }

  /**
   * Private, so the class is used only through its static methods.
   */
  private FineExecutors() {
    super();
  }
}
