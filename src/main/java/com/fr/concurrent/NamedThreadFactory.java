/*
 * Makes threads whose names are a fixed prefix plus a counter. The threads go into one thread
 * group chosen at construction, with a fixed daemon flag and normal priority.
 */
package com.fr.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带名字的线程工厂，创建的线程名为 "名字-序号"，便于在线程栈中辨认线程来源。
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final boolean daemon;
    /**
     * Starts at 1 and is incremented atomically, so names are unique per factory: with prefix pool
     * the first thread is pool-1 and the next is pool-2.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;

    public NamedThreadFactory(String name) {
        this(name, false);
    }

    /**
     * 以类的简单名作为线程名
     */
    public NamedThreadFactory(Class<?> clazz) {
        this(clazz.getSimpleName(), false);
    }

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
        SecurityManager s = System.getSecurityManager();
        // The group is fixed when the factory is built. It is the security manager's group if one
        // is installed, otherwise the constructing thread's group, not the group of whichever
        // thread later calls newThread.
        this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(group, r, name + "-" + threadNumber.getAndIncrement(), 0);
        thread.setDaemon(daemon);
        // A new thread takes the creating thread's priority, so it is reset to normal here.
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }

    /**
     * 直接创建一个指定线程组、名字和栈大小的线程
     *
     * @param group     线程组，为null时使用当前线程的线程组
     * @param r         任务
     * @param name      线程名
     * @param stackSize 栈大小，0表示忽略
     * @return 未启动的线程
     */
    public static Thread newThread(ThreadGroup group, Runnable r, String name, long stackSize) {
        return new Thread(group, r, name, stackSize);
    }
}
