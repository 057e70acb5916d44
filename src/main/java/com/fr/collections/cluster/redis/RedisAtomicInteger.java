/*
 * Gives an int view of the shared counter: each method is one call into RedisAtomicNumber, which
 * holds the key and does the round trips, and long results are narrowed with a cast. The
 * get-then-update methods are worked out from the new value that the single atomic add returns, so
 * they never need a separate read.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * 保存在 Redis 上的 int 原子计数
 * The value is kept as its decimal text under the collection's key, so INCRBY works on it; a
 * missing key reads as 0.
 */
public class RedisAtomicInteger extends RedisAtomicNumber implements FineAtomicInteger {

    public RedisAtomicInteger(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public int get() {
        return (int) getValue();
    }

    @Override
    public void set(int value) {
        setValue(value);
    }

    @Override
    public void lazySet(int value) {
        set(value);
    }

    @Override
    public int getAndSet(int value) {
        return (int) getAndSetValue(value);
    }

    @Override
    public boolean compareAndSet(int expectValue, int newValue) {
        return compareAndSetValue(expectValue, newValue);
    }

    @Override
    public boolean weakCompareAndSet(int expectValue, int newValue) {
        return compareAndSet(expectValue, newValue);
    }

    @Override
    public int getAndIncrement() {
        return addAndGet(1) - 1;
    }

    @Override
    public int getAndDecrement() {
        return addAndGet(-1) + 1;
    }

    @Override
    public int getAndAdd(int delta) {
        // INCRBY returns the value after the change, so taking the delta back off gives the value
        // before it: if 5 is stored, getAndAdd(3) gets 8 and returns 8 - 3 = 5. getAndIncrement
        // and getAndDecrement do the same with a delta of 1 and -1.
        return addAndGet(delta) - delta;
    }

    @Override
    public int incrementAndGet() {
        return addAndGet(1);
    }

    @Override
    public int decrementAndGet() {
        return addAndGet(-1);
    }

    @Override
    public int addAndGet(int delta) {
        return (int) addAndGetValue(delta);
    }

    @Override
    protected long parse(String text) {
        // Stored text outside the int range makes Integer.parseInt throw NumberFormatException
        // here.
        return Integer.parseInt(text);
    }
}
