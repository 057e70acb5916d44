/*
 * Takes messages from one Redis channel and hands each one to its HierarchicalChannel, which
 * decodes it and dispatches it.
 */
package com.fr.collections.cluster.pubsub;

/**
 * 分层频道的 Redis 订阅，把收到的消息交给分层频道分发
 */
public class HierarchicalPubSub extends FinePubSub {

    private final String channelName;

    private final HierarchicalChannel channel;

    public HierarchicalPubSub(String channelName, HierarchicalChannel channel) {
        this.channelName = channelName;
        this.channel = channel;
    }

    @Override
    public void onMessage(String channel, String message) {
        // Messages from any other channel are ignored.
        if (channelName.equals(channel)) {
            this.channel.dispatch(message);
        }
    }
}
