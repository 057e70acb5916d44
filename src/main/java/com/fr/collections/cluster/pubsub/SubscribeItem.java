/*
 * Base for one subscriber on a channel; subclasses implement onMessage to handle the text of each
 * message.
 */
package com.fr.collections.cluster.pubsub;

/**
 * 一个频道上的订阅者
 */
public abstract class SubscribeItem {

    private final String channelName;

    public SubscribeItem(String channelName) {
        this.channelName = channelName;
    }

    /**
     * 收到频道上的消息
     *
     * @param message 消息
     */
    public abstract void onMessage(String message);
}
