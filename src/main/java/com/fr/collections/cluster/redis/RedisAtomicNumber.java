/*
 * Holds the counter's key and maps each number operation to one server-side step: GET, SET,
 * GETSET, INCRBY or a Lua check-and-set script, so no update is split into a client-side read and
 * a write. Subclasses supply only parse, which reads the stored text as their type. toValue turns
 * a missing key into 0 before parse is called.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.SafeEncoder;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.Collections;

/**
 * 保存在 Redis 上的原子计数
 * The value is kept as its decimal text under the collection's key, so INCRBY works on it; a
 * missing key reads as 0. Subclasses give the type the value is read as.
 */
public abstract class RedisAtomicNumber extends RedisObject {

    /**
     * 值等于期望值（不存在视为0）时设置新值，成功返回1
     */
    private static final String COMPARE_AND_SET_SCRIPT =
            "local current = redis.call('get', KEYS[1]); "
                    + "if current == false then current = '0' end; "
                    + "if current == ARGV[1] then redis.call('set', KEYS[1], ARGV[2]); return 1 end; "
                    + "return 0";

    protected RedisAtomicNumber(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    /**
     * the stored text read as the subclass's type
     */
    protected abstract long parse(String text);

    protected long getValue() {
        return toValue(get(nameBytes));
    }

    protected void setValue(long value) {
        set(nameBytes, toBytes(value));
    }

    protected long getAndSetValue(long value) {
        return toValue(getSet(nameBytes, toBytes(value)));
    }

    protected boolean compareAndSetValue(long expectValue, long newValue) {
        // The script compares text, not numbers. The expected value is written the way toBytes
        // writes it, so stored text in any other form, such as with a leading zero, never matches.
        // A missing key counts as "0", so compareAndSet(0, 7) on a fresh counter stores "7" and
        // returns true.
        Object result = eval(SafeEncoder.encode(COMPARE_AND_SET_SCRIPT), Collections.singletonList(nameBytes),
                Arrays.asList(toBytes(expectValue), toBytes(newValue)));
        return BOOLEAN_CONVERTOR.convert(result);
    }

    protected long addAndGetValue(long delta) {
        Long result = incrBy(nameBytes, delta);
        return result == null ? 0 : result.longValue();
    }

    /**
     * Each of these conversions makes its own fresh GET.
     */
    public int intValue() {
        return (int) getValue();
    }

    public long longValue() {
        return getValue();
    }

    public float floatValue() {
        return (float) getValue();
    }

    public double doubleValue() {
        return (double) getValue();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }

    private static byte[] toBytes(long value) {
        return SafeEncoder.encode(String.valueOf(value));
    }

    private long toValue(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        return parse(SafeEncoder.encode(bytes));
    }
}
