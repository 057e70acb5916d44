/*
 * Runs a bounded blocking queue on Redis. The elements sit in a Redis list under getSaveName(),
 * and a separate semaphore key under getSemaphoreName() counts the free capacity. Single and batch
 * inserts acquire a RedisQueueSemaphore that carries the values, and removals call tryRelease on
 * one, so free capacity and list contents change in the same step. Bulk operations (clear,
 * removeAll, retainAll, drainTo, delete) run named server-side scripts that get the list key, the
 * semaphore key and a channel name derived from the semaphore name. peek, element and size read
 * the list directly.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RedisBoundedBlockingQueue<V> extends RedisQueue<V> implements FineBoundedBlockingQueue<V> {
    /**
     * Group under which every script id of this class is looked up, through the one-argument
     * getScriptById override.
     */
    private static final String SCRIPT_KEY = "redis_queue";
    /**
     * Prefix for the list key, and also the first prefix of the channel name.
     */
    private static final String BBQ_PREFIX = "bounded_blocking_queue";//BoundedBlocking
    /**
     * Prefix for the key whose integer value is the remaining capacity.
     */
    private static final String BBQ_SEMAPHORE_PREFIX = "redis_bqs";
    private static final String CHANNEL_SUFFIX = "__channel";

    /**
     * The capacity is set by a script when the queue is built; the boolean from trySetCapacity is
     * dropped, so construction goes ahead whatever the script reports.
     */
    public RedisBoundedBlockingQueue(String queueName, StoreCollectionsClient client,
                                     FineStorePool pool, int initCapacity) {
        super(queueName, client, pool);
        trySetCapacity(initCapacity);
    }


    /**
     * The semaphore name is the script's only key, and the capacity and channel name are its
     * arguments; the script's reply is turned into a boolean.
     */
    private boolean trySetCapacity(int capacity) {
        String channelName = getChannelName();
        String script = getScriptById("redisQueueSemaphoreTrySetCapacity");
        return BOOLEAN_CONVERTOR
                .convert(eval(encodeString(script),
                        Arrays.asList(encodeString(getSemaphoreName())),
                        Arrays.asList(encodeIntParameter(capacity),
                                encodeString(channelName)
                        )
                ));
    }

    @Override
    public void put(@NotNull V v) throws InterruptedException {
        // Calls the untimed acquire on a semaphore that carries v, so the wait has no time limit,
        // unlike offer.
        createSemaphore(v).acquire();
    }

    @Override
    public boolean add(V v) {
        // offer waits up to 200 ms for capacity, so add can block that long before it throws.
        if (!offer(v)) {
            throw new IllegalStateException("Queue full");
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends V> c) {
        // An empty collection returns false without touching Redis.
        if (c.isEmpty()) {
            return false;
        }

        // The whole batch goes through one semaphore, so a batch that does not fit makes the call
        // throw.
        if (!offer(c)) {
            throw new IllegalStateException("Queue full");
        }
        return true;
    }

    @Override
    public boolean offer(V v) {
        // Uses a fixed 200 ms wait; an interruption is logged and reported as false instead of
        // being thrown.
        try {
            return offer(v, 200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error("BlockingQueue offer failed", e);
            return false;
        }
    }

    @Override
    public boolean offer(V v, long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        // Returns false when no capacity frees up within the timeout.
        return createSemaphore(v).tryAcquire(timeout, unit);
    }

    private boolean offer(Collection<? extends V> values) {
        try {
            return offer(values, 200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error("BlockingQueue offer failed", e);
            return false;
        }
    }

    private boolean offer(Collection<? extends V> values, long timeout, @NotNull TimeUnit unit)
            throws InterruptedException {
        // The batch is attached with setValues, so a single tryAcquire covers all the elements.
        RedisQueueSemaphore redisQueueSemaphore = createSemaphore();
        redisQueueSemaphore.setValues(values);
        return redisQueueSemaphore.tryAcquire(timeout, unit);
    }

    @NotNull
    @Override
    public V take() throws InterruptedException {
        // a negative timeout waits until an element is available
        return decodeValue((byte[]) createSemaphore().tryRelease(-1, TimeUnit.MILLISECONDS));
    }

    @Override
    public V poll() {
        try {
            // Waits at most 200 ms; an interruption is logged and the method falls through to
            // return null.
            return poll(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error("redis bounded blocking queue poll failed.");
        }
        return null;
    }

    @Nullable
    @Override
    public V poll(long timeOut, @NotNull TimeUnit tu) throws InterruptedException {
        return decodeValue((byte[]) createSemaphore().tryRelease(timeOut, tu));
    }

    @Override
    public V element() {
        // Reads index 0 of the list without removing it, and throws when the decoded head is null.
        V v = decodeValue(lindex(encodeString(getSaveName()), 0));
        if (v == null) {
            throw new NoSuchElementException();
        }
        return v;
    }

    @Override
    public V peek() {
        // Same read as element, but returns the decoded value, null included, without throwing.
        return decodeValue(lindex(encodeString(getSaveName()), 0));
    }

    @Override
    public int size() {
        // The elements are kept under getSaveName, not under the name the inherited list reads use.
        return INT_CONVERTOR.convert(llen(encodeString(getSaveName()))).intValue();
    }

    @Override
    public void clear() {
        // Passes 1 as the key count, so only the list name is a key; the semaphore and channel
        // names go in as plain arguments.
        String clear = getScriptById("redisBoundedBlockingQueueClear");
        String channelName = getChannelName();
        eval(encodeString(clear),
                1,
                encodeString(getSaveName()),
                encodeString(getSemaphoreName()),
                encodeString(channelName));
    }

    @Override
    public int remainingCapacity() {
        // The semaphore key holds the free capacity as a string, which is converted to an int.
        return STRING_INTEGER_CONVERTOR.convert(get(encodeString(getSemaphoreName())));
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Null or empty input returns false without running the script.
        if (c == null || c.isEmpty()) {
            return false;
        }
        String removeAll = getScriptById("redisBoundedBlockingQueueRemoveAll");
        // Two extra slots hold the semaphore and channel names, which the script reads before the
        // values to remove.
        List<byte[]> values = new ArrayList<byte[]>(c.size() + 2);
        values.add(encodeString(getSemaphoreName()));
        values.add(encodeString(getChannelName()));
        for (Object parameter : c) {
            values.add(encodeValue(parameter));
        }
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(removeAll),
                Arrays.asList(encodeString(getSaveName())),
                values));
    }

    @Override
    public boolean remove(Object o) {
        // Reuses the batch script with one element, so it returns whatever the script reports for
        // that single removal.
        return removeAll(Collections.singleton(o));
    }

    @Override
    public boolean contains(Object o) {
        // Reuses the containsAll script with one element.
        return containsAll(Collections.singleton(o));
    }

    @Override
    public boolean containsAll(Collection<?> values) {
        // Null or empty input returns false rather than running the script.
        if (values == null || values.isEmpty()) {
            return false;
        }

        String contains = getScriptById("redisBoundedBlockingQueueContainsAll");
        // Only the encoded values are sent, because a read-only check does not change capacity.
        List<byte[]> parameters = new ArrayList<byte[]>(values.size());
        for (Object parameter : values) {
            parameters.add(encodeValue(parameter));
        }
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(contains),
                Arrays.asList(encodeString(getSaveName())),
                parameters));
    }

    @Override
    public boolean retainAll(Collection<?> values) {
        // Keeping nothing means removing everything, so the list is emptied by the clear script,
        // which gives the capacity back and returns how many elements it removed.
        if (values.isEmpty()) {
            return MORE_THAN_ZERO.convert(eval(encodeString(getScriptById("redisBoundedBlockingQueueClear")),
                    1, encodeString(getSaveName()), encodeString(getSemaphoreName()), encodeString(getChannelName())));
        }
        String retainAll = getScriptById("redisBoundedBlockingQueueRetainAll");
        // As in removeAll, the semaphore and channel come first so the script can give back
        // capacity for each element it removes.
        List<byte[]> parameters = new ArrayList<byte[]>(values.size() + 2);
        parameters.add(encodeString(getSemaphoreName()));
        parameters.add(encodeString(getChannelName()));
        for (Object parameter : values) {
            parameters.add(encodeValue(parameter));
        }

        return BOOLEAN_CONVERTOR.convert(eval(encodeString(retainAll),
                Arrays.asList(encodeString(getSaveName())),
                parameters));
    }

    @Override
    protected boolean delete() {
        // Uses the same layout as clear, with one key and the semaphore and channel names as
        // arguments, and returns the script's boolean reply.
        String delete = getScriptById("redisBoundedBlockingQueueDelete");
        String channelName = getChannelName();
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(delete),
                1,
                encodeString(getSaveName()),
                encodeString(getSemaphoreName()),
                encodeString(channelName)));
    }

    @Override
    public int drainTo(@NotNull Collection<? super V> c) {
        // Draining the queue into itself is rejected before the script runs.
        if (c == this) {
            throw new IllegalArgumentException();
        }
        String drainTo = getScriptById("redisBoundedBlockingQueueDrainTo");
        String channelName = getChannelName();
        // The script returns the removed raw values; they are decoded, added to c, and their
        // number is the return value.
        List<V> values = decodeValues((Collection) eval(encodeString(drainTo),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeString(getSemaphoreName()),
                        encodeString(channelName))
        ));
        c.addAll(values);
        return values.size();
    }

    @Override
    public int drainTo(@NotNull Collection<? super V> c, int maxElements) {
        if (c == this) {
            throw new IllegalArgumentException();
        }

        // maxElements is the third script argument, after the semaphore and channel names, and
        // limits how many elements the script removes.
        String script = getScriptById("redisBoundedBlockingQueueDrainToWithMax");
        String channelName = getChannelName();
        List<V> values = decodeValues(
                (Collection) eval(encodeString(script),
                        Arrays.asList(encodeString(getSaveName())),
                        Arrays.asList(encodeString(getSemaphoreName()),
                                encodeString(channelName),
                                encodeIntParameter(maxElements))
                )
        );

        c.addAll(values);
        return values.size();
    }

    @Override
    public String getScriptById(String scriptId) {
        // Every script id of this queue resolves within the SCRIPT_KEY group.
        return getScriptById(SCRIPT_KEY, scriptId);
    }

    @Override
    public String getSaveName() {
        // The list key is built from BBQ_PREFIX and the queue name.
        return prefixName(BBQ_PREFIX, name);
    }

    private String getSemaphoreName() {
        return prefixName(BBQ_SEMAPHORE_PREFIX, name);
    }

    /**
     * Each call builds a new semaphore object on the shared semaphore key and tells it which list
     * to push into; the value is what acquire stores.
     */
    private RedisQueueSemaphore createSemaphore(V value) {
        RedisQueueSemaphore redisQueueSemaphore =
                new RedisQueueSemaphore(getSemaphoreName(), getCollectionsClient(), getPool());
        redisQueueSemaphore.setQueueName(getSaveName());
        redisQueueSemaphore.setValue(value);
        return redisQueueSemaphore;
    }

    /**
     * Used without a value for removals and batch inserts, where values are set afterwards or none
     * are needed.
     */
    private RedisQueueSemaphore createSemaphore() {
        RedisQueueSemaphore redisQueueSemaphore =
                new RedisQueueSemaphore(getSemaphoreName(), getCollectionsClient(), getPool());
        redisQueueSemaphore.setQueueName(getSaveName());
        return redisQueueSemaphore;
    }

    private String getChannelName() {
        // The channel name takes the full semaphore name, prefixes it with BBQ_PREFIX, and then
        // combines it with CHANNEL_SUFFIX, so it is a fixed function of the queue name.
        String prefixName = prefixName(BBQ_PREFIX, getSemaphoreName());
        return prefixName(prefixName, CHANNEL_SUFFIX);
    }
}
