/*
 * Gives a long view of the shared counter: each method is a thin call into RedisAtomicNumber,
 * which owns the key and its round trips. The get-then-update forms are worked out from the value
 * after the one atomic add, so each costs a single command.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * 保存在 Redis 上的 long 原子计数
 * The value is kept as its decimal text under the collection's key, so INCRBY works on it; a
 * missing key reads as 0.
 */
public class RedisAtomicLong extends RedisAtomicNumber implements FineAtomicLong {

    public RedisAtomicLong(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public long get() {
        return getValue();
    }

    @Override
    public void set(long value) {
        setValue(value);
    }

    @Override
    public void lazySet(long value) {
        set(value);
    }

    @Override
    public long getAndSet(long value) {
        return getAndSetValue(value);
    }

    @Override
    public boolean compareAndSet(long expectValue, long newValue) {
        return compareAndSetValue(expectValue, newValue);
    }

    @Override
    public boolean weakCompareAndSet(long expectValue, long newValue) {
        // Runs the same script as the strong form, so it has no spurious failures of its own.
        return compareAndSet(expectValue, newValue);
    }

    @Override
    public long getAndIncrement() {
        return addAndGet(1) - 1;
    }

    @Override
    public long getAndDecrement() {
        return addAndGet(-1) + 1;
    }

    @Override
    public long getAndAdd(long delta) {
        // If 10 is stored, getAndAdd(-2) gets 8 back from INCRBY and returns 8 - (-2) = 10.
        return addAndGet(delta) - delta;
    }

    @Override
    public long incrementAndGet() {
        return addAndGet(1);
    }

    @Override
    public long decrementAndGet() {
        return addAndGet(-1);
    }

    @Override
    public long addAndGet(long delta) {
        return addAndGetValue(delta);
    }

    @Override
    protected long parse(String text) {
        // Text that is not a whole number in long range makes this throw NumberFormatException.
        return Long.parseLong(text);
    }
}
