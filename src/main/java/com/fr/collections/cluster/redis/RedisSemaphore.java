/*
 * Distributed counting semaphore: the permit count is a Redis value under getSaveName and is
 * changed only through scripts, so the check and the update happen together on the server. A
 * failed acquire subscribes to a pub/sub channel derived from the save name and blocks on a local
 * latch. Release and trySetPermits pass that channel to their scripts, and each message adds its
 * integer body to the latch, prompting another attempt. Subclasses override getSaveName and
 * getChannelName to point the same flow at other keys, as RedisQueueSemaphore does.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineSemaphore;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.FinePubSubCentre;
import com.fr.collections.cluster.pubsub.SubscribeItem;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RedisSemaphore extends RedisObject implements FineSemaphore {

    /**
     * Holds nodeId:name and is the prefix for per-thread subscriber ids.
     */
    private String entryName;
    /**
     * Script group under which every script id of this class is looked up.
     */
    private final String SCRIPT_KEY = "redis_semaphore";

    public RedisSemaphore(String name, StoreCollectionsClient storeCollectionsClient, FineStorePool storePool) {
        super(name, storeCollectionsClient, storePool);
        // Runs after super so that nodeId and name are already assigned.
        init();
    }

    private void init() {
        entryName = nodeId + ":" + name;
    }


    @Override
    public void acquire() throws InterruptedException {
        acquire(1);
    }

    @Override
    public void acquire(int permits) throws InterruptedException {
        // Fast path: no subscription when permits are free at once.
        if (tryAcquire(permits)) {
            return;
        }

        long threadId = Thread.currentThread().getId();
        SemaphoreSubscribeItem item = createSubscribeItem(threadId);
        // Subscribes before the loop, and the loop retries first, so a release between the first
        // try and the subscription is still seen.
        subscribe(threadId, item);

        try {
            while (true) {
                if (tryAcquire(permits)) {
                    return;
                }

                // Blocks until messages have added at least the requested permits, then retries,
                // since another client may have taken them in the meantime.
                item.getLatch().acquire(permits);
            }
        } finally {
            unsubscribe(threadId, item);
        }
    }

    @Override
    public boolean tryAcquire() {
        return tryAcquire(1);
    }

    @Override
    public boolean tryAcquire(int permits) {
        // Negative counts throw and zero succeeds without a round trip, as in
        // java.util.concurrent.Semaphore.
        if (permits < 0) {
            throw new IllegalArgumentException("Permits amount can't be negative");
        }
        if (permits == 0) {
            return true;
        }


        String script = getScriptById("redisSemaphoreDoTryAcquire");
        Object result = eval(encodeString(script),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeIntParameter(permits)));

        // A null or unconvertible reply counts as not acquired.
        return BOOLEAN_CONVERTOR.convert(result, false);
    }

    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException {
        return tryAcquire(1, timeout, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) throws InterruptedException {
        // A negative timeout makes time negative, so the method returns false after one failed
        // try. For example, 1 second gives 1000 ms, each step subtracts its elapsed time, and the
        // loop stops once the budget goes below 0.
        long time = unit.toMillis(timeout);
        long current = System.currentTimeMillis();

        if (tryAcquire(permits)) {
            return true;
        }

        time -= (System.currentTimeMillis() - current);
        if (time < 0) {
            return false;
        }

        long threadId = Thread.currentThread().getId();
        SemaphoreSubscribeItem subscribeItem = createSubscribeItem(threadId);

        current = System.currentTimeMillis();
        subscribe(threadId, subscribeItem);
        try {
            time -= (System.currentTimeMillis() - current);
            if (time < 0) {
                return false;
            }

            while (true) {
                long currentTime = System.currentTimeMillis();

                if (tryAcquire(permits)) {
                    return true;
                }

                time -= (System.currentTimeMillis() - currentTime);
                if (time < 0) {
                    return false;
                }

                currentTime = System.currentTimeMillis();

                // waiting for message
                subscribeItem.getLatch().tryAcquire(permits, time, TimeUnit.MILLISECONDS);

                // Latch waits that end without a message still use up the budget, so the loop ends
                // once it is spent.
                time -= (System.currentTimeMillis() - currentTime);
                if (time < 0) {
                    return false;
                }
            }
        } finally {
            // Unsubscribes on every exit path, including interruption while waiting on the latch.
            unsubscribe(threadId, subscribeItem);
        }
    }

    @Override
    public void release() {
        release(1);
    }

    @Override
    public void release(int permits) {
        doRelease(permits);
    }

    @Override
    public int availablePermits() {
        // Reads the stored bytes directly and parses them as a decimal int.
        return Integer.parseInt(new String(get(encodeString(getSaveName()))));
    }

    @Override
    public int drainPermits() {
        String script = getScriptById("redisSemaphoreDrainPermits");
        // Older eval form: a key count of 1 followed by the key array.
        Object result = eval(encodeString(script), 1, new byte[][]{encodeString(getSaveName())});
        return STRING_INTEGER_CONVERTOR.convert(result);
    }

    @Override
    public boolean trySetPermits(int permits) {
        String script = getScriptById("redisSemaphoreTrySetPermits");
        // The channel goes to the script so that waiting acquirers can be notified when permits
        // are set.
        Object result = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeIntParameter(permits), encodeString(getChannelName())));
        return BOOLEAN_CONVERTOR.convert(result, false);
    }

    @Override
    public void reducePermits(int permits) {
        String script = getScriptById("redisSemaphoreReducePermits");
        // No channel is passed, so reducing permits sends no message to waiters.
        eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeIntParameter(permits)));
    }


    protected String getEntryName() {
        return entryName;
    }


    protected void subscribe(long threadId, SubscribeItem subscribeItem) {
        FineLoggerFactory.getLogger().debug("subscribe {} , thread id {}", getChannelName(), threadId);
        FinePubSubCentre.getInstance().subscribe(getCollectionsClient(), getChannelName(), subscribeItem);
    }

    protected void unsubscribe(long threadId, SubscribeItem subscribeItem) {
        FineLoggerFactory.getLogger().debug("unsubscribe {} , thread id {}", getChannelName(), threadId);
        FinePubSubCentre.getInstance().unsubscribe(getCollectionsClient(), getChannelName(), subscribeItem);
    }


    @Override
    public String getSaveName() {
        // Key is keyPrefix, then "semaphore", then name, joined by prefixName.
        return prefixName(keyPrefix, prefixName("semaphore", name));
    }

    @Override
    public String getScriptById(String scriptId) {
        return super.getScriptById(SCRIPT_KEY, scriptId);
    }


    private void doRelease(int permits) {
        AtomicInteger counter = new AtomicInteger(0);
        if (permits < 0) {
            throw new IllegalArgumentException("Permits amount can't be negative");
        }
        if (permits == 0) {
            return;
        }

        String script = getScriptById("redisSemaphoreDoRelease");
        // The script increments the count and receives the channel to publish on, which wakes the
        // latches of waiting acquirers.
        eval(encodeString(script),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeIntParameter(permits), encodeString(getChannelName())));

        FineLoggerFactory.getLogger().debug("pub {}, {}", getChannelName(), counter.incrementAndGet());

    }

    private SemaphoreSubscribeItem createSubscribeItem(long id) {
        // The item is labelled nodeId:name:threadId; subscribe supplies the actual channel
        // separately.
        return new SemaphoreSubscribeItem(getSemaphoreId(id));
    }


    protected String getChannelName() {
        // The channel is the save name plus "__channel", so each semaphore key has its own
        // channel.
        return prefixName(getSaveName(), "__channel");
    }


    private String getSemaphoreId(long threadId) {
        return getEntryName() + ":" + threadId;
    }


    class SemaphoreSubscribeItem extends SubscribeLatch {

        public SemaphoreSubscribeItem(String channelName) {
            super(channelName);
        }

        @Override
        public void onMessage(String message) {
            // Each message must be a decimal integer and releases that many latch permits; any
            // other text throws NumberFormatException.
            getLatch().release(Integer.parseInt(message));
        }
    }
}
