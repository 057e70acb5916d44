/*
 * Ties a bounded blocking queue's capacity to semaphore scripts that also see the queue.
 * tryAcquire sends the queue name, the channel and one or more encoded elements in a single script
 * call. tryRelease runs the matching release script and hands back its raw result. Callers set the
 * queue name, and either values or value, before acquiring; a non-null values collection wins over
 * value. The timed tryRelease retries the script and, between tries, waits on a latch that grows
 * by the integer carried in each message on the queue channel.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Semaphore whose scripts also work on the queue named by setQueueName. Its permits are kept under
 * the name it is given, the key the queue's own scripts use; its channel uses the
 * bounded_blocking_queue prefix.
 */
public class RedisQueueSemaphore extends RedisSemaphore {

    private static final String BBQ_PREFIX = "bounded_blocking_queue";

    private String queueName;

    /**
     * Single element sent by tryAcquire, used only while values is null.
     */
    private Object value;

    /**
     * Elements for a multi-element acquire; when non-null, value is ignored.
     */
    private Collection<?> values;

    public RedisQueueSemaphore(String name, StoreCollectionsClient storeCollectionsClient, FineStorePool storePool) {
        super(name, storeCollectionsClient, storePool);
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setValues(Collection<?> values) {
        this.values = values;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String getSaveName() {
        return getOriginalName();
    }

    @Override
    protected String getChannelName() {
        // Built from the original name with the queue prefix, unlike the parent's channel, which
        // builds on getSaveName.
        return prefixName(prefixName(BBQ_PREFIX, getOriginalName()), "__channel");
    }

    @Override
    public boolean tryAcquire(int permits) {
        String channelName = getChannelName();
        List<byte[]> parameters;
        // Script arguments are: queue name, channel, element count, then the encoded elements, so
        // the script can tell how many trailing arguments are elements. For example, three values
        // give six arguments with a count of 3.
        if (values != null) {
            parameters = new ArrayList<>(values.size() + 3);
            parameters.add(encodeString(queueName));
            parameters.add(encodeString(channelName));
            parameters.add(encodeIntParameter(values.size()));
            for (Object item : values) {
                parameters.add(encodeValue(item));
            }
        } else {
            parameters = new ArrayList<>(3);
            parameters.add(encodeString(queueName));
            parameters.add(encodeString(channelName));
            parameters.add(encodeIntParameter(1));
            // A lone value is sent with a count of 1, the same layout the script reads for a
            // collection.
            parameters.add(encodeValue(value));
        }
        String script = getScriptById("redisQueueSemaphoreTryAcquire");
        // The permit key, the original name, is the only KEYS entry; the script reply is turned
        // into a boolean.
        Object result = eval(encodeString(script), Arrays.asList(encodeString(getOriginalName())), parameters);
        return BOOLEAN_CONVERTOR.convert(result);
    }

    public Object tryRelease() {
        String channelName = getChannelName();
        String script = getScriptById("redisQueueSemaphoreTryRelease");
        // The release script takes the queue name, a permit count of 1 and the channel. A null
        // reply is read by the timed variant as nothing to release yet.
        return eval(encodeString(script), Arrays.asList(encodeString(getOriginalName())), Arrays.asList(encodeString(queueName), encodeIntParameter(1), encodeString(channelName)));

    }

    public Object tryRelease(long timeout, TimeUnit unit) throws InterruptedException {
        long time = 0;
        long current = 0;
        // A negative timeout means no limit, modelled as Long.MAX_VALUE milliseconds, which stays
        // positive as elapsed time is subtracted.
        if (timeout < 0) {
            time = Long.MAX_VALUE;
        } else {
            time = unit.toMillis(timeout);
        }
        current = System.currentTimeMillis();

        // First try before subscribing, so an immediate result costs no pub/sub round trip.
        Object result = tryRelease();
        if (result != null) {
            return result;
        }

        time -= (System.currentTimeMillis() - current);
        if (time < 0) {
            return null;
        }

        long threadId = Thread.currentThread().getId();
        BlockingQueueSemaphoreSubscribeItem subscribeItem = createSubscribeItem(threadId);

        current = System.currentTimeMillis();
        // Time spent subscribing is charged to the budget as well, and the loop then tries again
        // before waiting, so a release published before the subscription took effect is not waited
        // for in vain.
        subscribe(threadId, subscribeItem);
        try {
            time -= (System.currentTimeMillis() - current);
            if (time < 0) {
                return null;
            }

            while(true) {
                long currentTime = System.currentTimeMillis();

                result = tryRelease();

                if (result != null) {
                    return result;
                }

                time -= (System.currentTimeMillis() - currentTime);
                if (time < 0) {
                    return null;
                }

                currentTime = System.currentTimeMillis();

                // waiting for message
                subscribeItem.getLatch().tryAcquire(1, time, TimeUnit.MILLISECONDS);
                time -= (System.currentTimeMillis() - currentTime);
                if (time < 0) {
                    return null;
                }
            }
        } finally {
            // Runs on every exit, including return, timeout and InterruptedException, so the
            // listener never outlives the call.
            unsubscribe(threadId, subscribeItem);
        }
    }

    private BlockingQueueSemaphoreSubscribeItem createSubscribeItem(long threadId) {
        return new BlockingQueueSemaphoreSubscribeItem(
                getChannelName());
    }

    class BlockingQueueSemaphoreSubscribeItem extends SubscribeLatch {

        BlockingQueueSemaphoreSubscribeItem(String channelName) {
            super(channelName);
        }

        @Override
        public void onMessage(String message) {
            // The message body must be a decimal integer; it adds that many latch permits and
            // wakes the waiting loop. Any other text throws NumberFormatException.
            getLatch().release(Integer.parseInt(message));
        }
    }

}
