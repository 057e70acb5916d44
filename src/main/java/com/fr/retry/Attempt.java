package com.fr.retry;

import java.util.concurrent.ExecutionException;

/**
 * Outcome of a single try of a retried task, numbered from 1, with the time spent since the first
 * try.
 */
public interface Attempt<V> {

    /**
     * 如果出现异常 则直接向外抛出
     *
     * @return
     * @throws ExecutionException
     */
    V get() throws ExecutionException;

    /**
     * 是否有结果
     *
     * @return
     */
    boolean hasResult();

    /**
     * 是否有异常
     *
     * @return
     */
    boolean hasException();

    V getResult() throws IllegalStateException;


    Throwable getExceptionCause() throws IllegalStateException;

    /**
     * 第几次重试,从1开始
     *
     * @return
     */
    long getAttemptNumber();

    /**
     * 重试所用的时间
     *
     * @return
     */
    long getDelaySinceFirstAttempt();
}
