package com.fr.retry;

/**
 * Generic per call, so one listener can observe attempts of any result type.
 */
public interface RetryListener {

    /**
     * 重试监听
     * @param attempt
     */
    <V> void onRetry(Attempt<V> attempt);
}
