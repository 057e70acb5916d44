/*
 * Pluggable way to pause the current thread for a given time.
 */
package com.fr.retry;

/**
 * 线程阻塞策略
 */
public interface BlockStrategy {
    void block(long sleepTime) throws InterruptedException;
}
