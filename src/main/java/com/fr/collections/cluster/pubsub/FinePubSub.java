package com.fr.collections.cluster.pubsub;

import com.fr.third.redis.clients.jedis.JedisPubSub;

/**
 * Redis 订阅
 * Handed to {@code FineStore.subscribe}, which blocks its thread until every channel of the
 * subscription is unsubscribed; messages arrive in {@link #onMessage(String, String)}.
 */
public abstract class FinePubSub extends JedisPubSub {

    /**
     * Made abstract so every subscription has to handle its own messages.
     */
    @Override
    public abstract void onMessage(String channel, String message);
}
