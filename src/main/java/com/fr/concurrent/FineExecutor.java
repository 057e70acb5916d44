/*
 * Declares instance-based factories for executors, pools and threads that mirror the static
 * factories of FineExecutors, plus two methods that stop what was created. FineExecutorImpl, the
 * implementation shown, passes its identifier as the group to each FineExecutors call, so its
 * shutdown methods reach only objects recorded under that group.
 */
package com.fr.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The two shutdown methods differ as in FineExecutorImpl: shutdownThreadPool calls shutdown on
 * each executor of the group, which lets submitted tasks finish, while shutdownNowThreadPoolNow
 * calls shutdownNow, which attempts to stop running tasks and drops queued ones. Both interrupt
 * the group's recorded threads and then forget the group's entries.
 */
public interface FineExecutor {
    /**
     * 参照FineExecutors的同名方法
     */
    ExecutorService newFixedThreadPool(int nThreads);

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory);

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService newSingleThreadExecutor();

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory);

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService newCachedThreadPool();

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService newCachedThreadPool(ThreadFactory threadFactory);

     /**
     * 参照FineExecutors的同名方法
     */
     ScheduledExecutorService newSingleThreadScheduledExecutor();

     /**
     * 参照FineExecutors的同名方法
     */
     ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory);

     /**
     * 参照FineExecutors的同名方法
     */
     ScheduledExecutorService newScheduledThreadPool(int nThreads);

     /**
     * 参照FineExecutors的同名方法
     */
     ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory);

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService unconfigurableExecutorService(ExecutorService executor);

     /**
     * 参照FineExecutors的同名方法
     */
     ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor);

     /**
     * 参照FineExecutors的同名方法
     */
     ExecutorService newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                                     long keepAliveTime, TimeUnit unit,
                                                     BlockingQueue<Runnable> workQueue,
                                                     ThreadFactory threadFactory);

     /**
     * 参照FineExecutors的同名方法
     */
     ForkJoinPool newForkJoinPool();

     /**
     * 参照FineExecutors的同名方法
     */
     ForkJoinPool newForkJoinPool(int parallelism,
                                           ForkJoinPool.ForkJoinWorkerThreadFactory factory,
                                           Thread.UncaughtExceptionHandler handler,
                                           boolean asyncMode);

     /**
     * 参照FineExecutors的同名方法
     */
     Thread newThread(Runnable r);

     /**
     * 参照FineExecutors的同名方法
     */
     Thread newThread(Runnable r, String name);

     /**
     * 参照FineExecutors的同名方法
     */
     Thread newThread(ThreadGroup group, Runnable r, String name, long stackSize);

     /**
     * 当前group下的所有线程池停止
     */
     void shutdownNowThreadPoolNow();

     /**
     * 当前group下的所有线程池停止
     */
     void shutdownThreadPool();
}
