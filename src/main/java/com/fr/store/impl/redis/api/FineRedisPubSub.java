/*
 * Single-method callback taking a channel name and its message text.
 */
package com.fr.store.impl.redis.api;

public interface FineRedisPubSub {
    void onMessage(String channel,String message);
}
