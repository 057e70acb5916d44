/*
 * Subscriber holding a semaphore that starts with no permits, so a waiter blocks until a permit is
 * released.
 */
package com.fr.collections.cluster.pubsub;

import java.util.concurrent.Semaphore;

/**
 * 带信号量的订阅者，等待者在信号量上阻塞，收到消息时释放
 */
public abstract class SubscribeLatch extends SubscribeItem {

    private final Semaphore latch = new Semaphore(0);

    public SubscribeLatch(String channelName) {
        super(channelName);
    }

    public Semaphore getLatch() {
        return latch;
    }
}
