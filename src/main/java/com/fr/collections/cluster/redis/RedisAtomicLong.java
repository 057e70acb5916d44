package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.SafeEncoder;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.Collections;

/**
 * 保存在 Redis 上的 long 原子计数
 * The value is kept as its decimal text under the collection's key, so INCRBY works on it; a
 * missing key reads as 0.
 */
public class RedisAtomicLong extends RedisObject implements FineAtomicLong {

    /**
     * 值等于期望值（不存在视为0）时设置新值，成功返回1
     */
    private static final String COMPARE_AND_SET_SCRIPT =
            "local current = redis.call('get', KEYS[1]); "
                    + "if current == false then current = '0' end; "
                    + "if current == ARGV[1] then redis.call('set', KEYS[1], ARGV[2]); return 1 end; "
                    + "return 0";

    public RedisAtomicLong(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public long get() {
        return toValue(get(nameBytes));
    }

    @Override
    public void set(long value) {
        set(nameBytes, toBytes(value));
    }

    @Override
    public void lazySet(long value) {
        set(value);
    }

    @Override
    public long getAndSet(long value) {
        return toValue(getSet(nameBytes, toBytes(value)));
    }

    @Override
    public boolean compareAndSet(long expectValue, long newValue) {
        Object result = eval(SafeEncoder.encode(COMPARE_AND_SET_SCRIPT), Collections.singletonList(nameBytes),
                Arrays.asList(toBytes(expectValue), toBytes(newValue)));
        return BOOLEAN_CONVERTOR.convert(result);
    }

    @Override
    public boolean weakCompareAndSet(long expectValue, long newValue) {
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
        Long result = incrBy(nameBytes, delta);
        return result == null ? 0 : result.longValue();
    }

    @Override
    public int intValue() {
        return (int) get();
    }

    @Override
    public long longValue() {
        return get();
    }

    @Override
    public float floatValue() {
        return (float) get();
    }

    @Override
    public double doubleValue() {
        return (double) get();
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }

    private static byte[] toBytes(long value) {
        return SafeEncoder.encode(String.valueOf(value));
    }

    private static long toValue(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        return Long.parseLong(SafeEncoder.encode(bytes));
    }
}
