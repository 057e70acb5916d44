package com.fr.io.lock;

import com.fr.io.base.exception.LockException;

import java.util.concurrent.TimeUnit;

/**
 * 一把分布式文件系统操作锁
 */
public interface ClusterFileLock {

    /**
     * 如果能获取到锁，则立即返回，否则阻塞当前线程，直到获取到锁为止
     *
     * @throws LockException 如果请求获取锁时当前线程被中断
     */
    void lock() throws LockException;

    /**
     * 如果能获取到锁，则立即返回true，否则阻塞等待time参数指定的时间
     *
     * <li>如果在等待满足timeout参数指定的时间后还未获取到锁，则返回false</li>
     *
     * @param time 等待获取锁的时间
     * @param unit time参数的时间单位
     *
     * @return true，只有一个客户端在某一时刻能获取文件锁
     * @throws LockException 如果请求获取锁时当前线程被中断
     */
    boolean tryLock(long time, TimeUnit unit) throws LockException;

    /**
     * 释放当前锁
     */
    void release();

}
