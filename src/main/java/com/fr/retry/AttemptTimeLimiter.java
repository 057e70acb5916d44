package com.fr.retry;

import java.util.concurrent.Callable;

/**
 * 用于限制单个attempt的执行时长
 */
public interface AttemptTimeLimiter<V> {

    /**
     * 处理任务，该callable是具体重试的任务
     * @param callable
     * @return
     * @throws Exception
     */
    V call(Callable<V> callable) throws Exception;
}
