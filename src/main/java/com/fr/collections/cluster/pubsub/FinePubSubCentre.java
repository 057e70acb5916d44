/*
 * Shares one blocking Redis subscription per channel among all subscribers on this node. subscribe
 * adds the item under the map lock; for the first subscriber it also creates a ChannelSubscription
 * and runs its blocking subscribe on a pooled thread, using a store borrowed from the client's
 * pool. Callers then wait up to three seconds for the server's confirmation. unsubscribe closes
 * the subscription when its last item leaves, and onSubscribe and close share the pubSub monitor
 * so the unsubscribe goes out only after confirmation. When the blocking call ends, the task
 * returns the store and drops its map entry.
 */
package com.fr.collections.cluster.pubsub;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.api.FineStore;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 订阅中心
 * One Redis subscription per channel, shared by all subscribers of the channel on this node. The
 * subscription runs on its own thread while a subscriber is left, and ends with the last one.
 */
public class FinePubSubCentre {

    private static final FinePubSubCentre INSTANCE = new FinePubSubCentre();

    /**
     * After this many milliseconds subscribe returns even if the server has not confirmed yet.
     */
    private static final long SUBSCRIBE_WAIT_MILLIS = 3000L;

    /**
     * Every get, put and remove on this map runs while holding the map's monitor, so creating and
     * removing an entry stay consistent across threads.
     */
    private final Map<String, ChannelSubscription> subscriptions = new ConcurrentHashMap<String, ChannelSubscription>();

    /**
     * Each live subscription holds one pooled thread for as long as its blocking subscribe call
     * lasts.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("FinePubSubCentre"));

    private FinePubSubCentre() {

    }

    public static FinePubSubCentre getInstance() {
        return INSTANCE;
    }

    /**
     * 订阅频道，返回时订阅已生效或已超时
     */
    public void subscribe(StoreCollectionsClient client, String channelName, SubscribeItem item) {
        ChannelSubscription subscription;
        // Lookup, creation and the first add share one lock, so two callers on the same channel
        // never start two subscriptions.
        synchronized (subscriptions) {
            subscription = subscriptions.get(channelName);
            if (subscription == null) {
                subscription = new ChannelSubscription(channelName);
                subscriptions.put(channelName, subscription);
                subscription.items.add(item);
                start(client, subscription);
            } else {
                subscription.items.add(item);
            }
        }
        // The wait happens outside the lock so a slow confirmation does not block other channels.
        subscription.awaitSubscribed();
    }

    /**
     * 退订，频道上没有订阅者时结束订阅
     */
    public void unsubscribe(StoreCollectionsClient client, String channelName, SubscribeItem item) {
        synchronized (subscriptions) {
            ChannelSubscription subscription = subscriptions.get(channelName);
            if (subscription == null) {
                return;
            }
            subscription.items.remove(item);
            if (subscription.items.isEmpty()) {
                // The entry leaves the map before close, so a later subscribe builds a fresh
                // subscription instead of joining one that is shutting down.
                subscriptions.remove(channelName);
                subscription.close();
            }
        }
    }

    private void start(final StoreCollectionsClient client, final ChannelSubscription subscription) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                FineStore store = null;
                try {
                    store = client.getPool().getResource();
                    store.subscribe(subscription.pubSub, subscription.channelName);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    // Counting down here also releases waiters when the subscription fails or ends
                    // before confirmation.
                    subscription.subscribed.countDown();
                    if (store != null) {
                        store.close();
                    }
                    synchronized (subscriptions) {
                        // The identity check leaves alone a newer subscription for the same
                        // channel that was created after this one was closed.
                        if (subscriptions.get(subscription.channelName) == subscription) {
                            subscriptions.remove(subscription.channelName);
                        }
                    }
                }
            }
        });
    }

    private static class ChannelSubscription {

        private final String channelName;

        /**
         * Copy-on-write lets the message thread iterate while items are added or removed.
         */
        private final Set<SubscribeItem> items = new CopyOnWriteArraySet<SubscribeItem>();

        private final CountDownLatch subscribed = new CountDownLatch(1);

        private volatile boolean closed;

        /**
         * Set when the server confirms the subscription; read and written with closed under the
         * pubSub monitor, so exactly one of onSubscribe and close sends the unsubscribe.
         */
        private boolean confirmed;

        private final FinePubSub pubSub = new FinePubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // An exception from one item is logged and the remaining items still get the
                // message.
                for (SubscribeItem item : items) {
                    try {
                        item.onMessage(message);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                subscribed.countDown();
                // this is the pubSub object, the same monitor close locks; if close ran before
                // confirmation, the unsubscribe is sent here.
                synchronized (this) {
                    confirmed = true;
                    if (closed) {
                        unsubscribe();
                    }
                }
            }
        };

        ChannelSubscription(String channelName) {
            this.channelName = channelName;
        }

        void awaitSubscribed() {
            try {
                subscribed.await(SUBSCRIBE_WAIT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the caller returns without confirmation.
                Thread.currentThread().interrupt();
            }
        }

        void close() {
            try {
                synchronized (pubSub) {
                    closed = true;
                    // Before confirmation the unsubscribe is left to onSubscribe.
                    if (confirmed && pubSub.isSubscribed()) {
                        pubSub.unsubscribe();
                    }
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
