package com.fr.collections.cluster.pubsub;

import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 分层频道
 * Many logical channels carried by one Redis channel: a message is published on
 * {@link #getPublishName()} with the logical channel encoded in front of it, and is handed only
 * to the subscribers of that logical channel. So one subscribed connection serves every lock.
 */
public class HierarchicalChannel {

    private static final String LENGTH_SEPARATOR = ":";

    private final String publishName;

    private final Map<String, Set<SubscribeItem>> subscribers = new ConcurrentHashMap<String, Set<SubscribeItem>>();

    public HierarchicalChannel(String publishName) {
        this.publishName = publishName;
    }

    /**
     * @return 实际发布消息的 Redis 频道
     */
    public String getPublishName() {
        return publishName;
    }

    /**
     * 把逻辑频道编入消息，如频道 "a:b"、消息 "0" 编为 "3:a:b0"
     *
     * @param channelName 逻辑频道
     * @param message     消息
     * @return 发布到 Redis 频道上的文本
     */
    public String encodeMessage(String channelName, String message) {
        // The length prefix lets channel names contain the separator, and lets messages start with
        // digits.
        return channelName.length() + LENGTH_SEPARATOR + channelName + message;
    }

    public void addSubscriber(String channelName, SubscribeItem item) {
        // The lookup runs unlocked first. The set is created once under the lock, so concurrent
        // adders share one set.
        Set<SubscribeItem> items = subscribers.get(channelName);
        if (items == null) {
            synchronized (subscribers) {
                items = subscribers.get(channelName);
                if (items == null) {
                    items = new CopyOnWriteArraySet<SubscribeItem>();
                    subscribers.put(channelName, items);
                }
            }
        }
        items.add(item);
    }

    public void removeSubscriber(String channelName, SubscribeItem item) {
        // The channel key is dropped with its last subscriber, so the map keeps no empty sets.
        synchronized (subscribers) {
            Set<SubscribeItem> items = subscribers.get(channelName);
            if (items != null) {
                items.remove(item);
                if (items.isEmpty()) {
                    subscribers.remove(channelName);
                }
            }
        }
    }

    /**
     * 分发 Redis 频道上收到的一条消息
     *
     * @param encoded 编码后的消息
     */
    public void dispatch(String encoded) {
        if (encoded == null) {
            return;
        }
        int separator = encoded.indexOf(LENGTH_SEPARATOR);
        // No separator, or an empty length prefix.
        if (separator <= 0) {
            FineLoggerFactory.getLogger().warn("[Collections] Unknown message {} on channel {}.", encoded, publishName);
            return;
        }
        int length;
        try {
            length = Integer.parseInt(encoded.substring(0, separator));
        } catch (NumberFormatException e) {
            FineLoggerFactory.getLogger().warn("[Collections] Unknown message {} on channel {}.", encoded, publishName);
            return;
        }
        int start = separator + 1;
        // Negative lengths or lengths past the end are rejected. A length reaching exactly the end
        // gives an empty message.
        if (length < 0 || start + length > encoded.length()) {
            FineLoggerFactory.getLogger().warn("[Collections] Unknown message {} on channel {}.", encoded, publishName);
            return;
        }
        String channelName = encoded.substring(start, start + length);
        String message = encoded.substring(start + length);
        // Messages for logical channels with no subscriber on this node are dropped.
        Set<SubscribeItem> items = subscribers.get(channelName);
        if (items == null) {
            return;
        }
        // A failing subscriber is logged and does not stop delivery to the rest.
        for (SubscribeItem item : items) {
            try {
                item.onMessage(message);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
