package com.fr.collections.cluster.pubsub;

import com.fr.collections.cluster.client.StoreCollectionsClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 锁的释放通知
 * Waiters of a lock subscribe to the lock's logical channel on the client's lock channel; an
 * unlock message there releases one waiter, which then tries the lock again.
 */
public class LockPubSub {

    /**
     * 锁释放时发布的消息
     */
    public static final Long unlockMessage = 0L;

    /**
     * One entry per entry name, shared by every waiter on that name; one subscriber per name is
     * registered on the lock channel.
     */
    private final Map<String, LockEntry> entries = new ConcurrentHashMap<String, LockEntry>();

    private final Map<String, SubscribeItem> items = new ConcurrentHashMap<String, SubscribeItem>();

    /**
     * @param entryName 等待信息的名字
     * @return 等待信息，没有订阅时为新的空信息
     */
    public LockEntry getEntry(String entryName) {
        LockEntry entry = entries.get(entryName);
        // A name with no subscription gets a new entry that is not stored, so passing it to
        // unsubscribe does nothing.
        return entry == null ? new LockEntry() : entry;
    }

    /**
     * 订阅锁的频道
     *
     * @param client      集合客户端
     * @param entryName   等待信息的名字
     * @param channelName 锁的逻辑频道
     */
    public synchronized void subscribe(StoreCollectionsClient client, String entryName, String channelName) {
        // Synchronized so that the check, the put and the subscriber registration happen once per
        // name, even with concurrent waiters.
        LockEntry entry = entries.get(entryName);
        if (entry == null) {
            entry = new LockEntry();
            entries.put(entryName, entry);
            final LockEntry current = entry;
            SubscribeItem item = new SubscribeItem(channelName) {
                @Override
                public void onMessage(String message) {
                    // Only the unlock message ("0") releases a waiter; any other message on the
                    // channel is ignored.
                    if (unlockMessage.toString().equals(message)) {
                        current.getLatch().release();
                    }
                }
            };
            items.put(entryName, item);
            client.getLockChannel().addSubscriber(channelName, item);
        }
        entry.acquire();
    }

    /**
     * 退订，最后一个等待者离开时移除订阅
     */
    public synchronized void unsubscribe(StoreCollectionsClient client, LockEntry entry, String entryName, String channelName) {
        LockEntry current = entries.get(entryName);
        // Compared by identity, so an entry from an earlier, already removed subscription cannot
        // tear down the current one.
        if (current == null || current != entry) {
            return;
        }
        // The subscription and its subscriber go away only when the count that release returns
        // reaches zero or below.
        if (entry.release() <= 0) {
            entries.remove(entryName);
            SubscribeItem item = items.remove(entryName);
            if (item != null) {
                client.getLockChannel().removeSubscriber(channelName, item);
            }
        }
    }
}
