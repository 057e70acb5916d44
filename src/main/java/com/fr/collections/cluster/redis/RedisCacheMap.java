/*
 * Adds expiry for each entry on top of RedisMap by keeping a second hash keyed by the same encoded
 * map keys and checking it on access. getOperation is the gate: it deletes an entry whose record
 * has passed either deadline and moves the idle deadline forward on a hit. put, remove,
 * containsKey and remainTimeToLive all read through it first. Writes that carry times store the
 * value and then save a record. The plain putOperation deletes the record, so such an entry no
 * longer expires.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineCacheMap;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.SafeEncoder;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 元素可以过期的 Redis map
 * Values live in the map's hash as in {@link RedisMap}; a second hash holds, per key, the moment
 * the entry dies ("ttl deadline,max idle,idle deadline" in milliseconds, 0 for none). Expired
 * entries are removed when they are read or when the map is sized or listed. A read moves the idle
 * deadline forward.
 */
public class RedisCacheMap<K, V> extends RedisMap<K, V> implements FineCacheMap<K, V> {

    private static final String EXPIRE_SUFFIX = "expire";

    private static final String SEPARATOR = ",";

    private static final long NO_EXPIRE = 0L;

    /**
     * remainTimeToLive: 键不存在
     */
    private static final long NOT_EXIST = -2L;

    /**
     * remainTimeToLive: 键没有过期时间
     */
    private static final long NO_TTL = -1L;

    /**
     * Names the hash of expiry records, built from the map's name with the expire suffix. clear
     * deletes this hash together with the values.
     */
    private final byte[] expireNameBytes;

    public RedisCacheMap(String name, StoreCollectionsClient client, RedisCollectionConfig config, FineStorePool storePool) {
        super(name, client, config, storePool);
        this.expireNameBytes = encodeString(suffixName(getName(), EXPIRE_SUFFIX));
    }

    @Override
    public V put(K key, V value, long timeToLive, TimeUnit timeToLiveUnit, long maxIdleTime, TimeUnit maxIdleUnit) {
        checkKey(key);
        checkValue(value);
        checkTime(timeToLive, maxIdleTime);
        // Reading first returns the live previous value and treats an expired one as absent.
        V old = getOperation(key);
        // This calls super.putOperation, not this class's putOperation, which would read the key a
        // second time and delete the expiry record about to be written.
        super.putOperation(key, value);
        // Example: a 5000 ms ttl with no idle limit, put at now 1000, saves the record "6000,0,0".
        saveExpire(key, toMillis(timeToLive, timeToLiveUnit), toMillis(maxIdleTime, maxIdleUnit));
        return old;
    }

    @Override
    public V put(K key, V value, long timeToLive, long maxIdleTime) {
        return put(key, value, timeToLive, TimeUnit.MILLISECONDS, maxIdleTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public V put(K key, V value, long timeToLive, TimeUnit unit) {
        return put(key, value, timeToLive, unit, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public V put(K key, V value, long timeToLive) {
        return put(key, value, timeToLive, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long timeToLive, TimeUnit timeToLiveUnit, long maxIdleTime, TimeUnit maxIdleUnit) {
        checkKey(key);
        checkValue(value);
        checkTime(timeToLive, maxIdleTime);
        // 已过期的元素先移除，视为不存在
        V current = getOperation(key);
        if (current != null) {
            return current;
        }
        // The check above and this insert are separate calls. The record is saved only when this
        // call did the insert, so an entry that is already present keeps its own times.
        V old = super.putIfAbsentOperation(key, value);
        if (old == null) {
            saveExpire(key, toMillis(timeToLive, timeToLiveUnit), toMillis(maxIdleTime, maxIdleUnit));
        }
        return old;
    }

    @Override
    public V putIfAbsent(K key, V value, long timeToLive, long maxIdleTime) {
        return putIfAbsent(key, value, timeToLive, TimeUnit.MILLISECONDS, maxIdleTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlUnit) {
        return putIfAbsent(key, value, ttl, ttlUnit, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl) {
        return putIfAbsent(key, value, ttl, TimeUnit.MILLISECONDS);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map, long timeToLive, TimeUnit timeUnit) {
        checkValue(map);
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            // Every entry gets the same ttl and no idle limit, and each one is written by its own
            // put.
            put(entry.getKey(), entry.getValue(), timeToLive, timeUnit);
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map, long timeToLive) {
        putAll(map, timeToLive, TimeUnit.MILLISECONDS);
    }

    @Override
    public int size() {
        // Evicting first keeps expired entries out of the count. An entry with no record is always
        // counted.
        evictExpired();
        return super.size();
    }

    @Override
    public long remainTimeToLive(K key) {
        checkKey(key);
        // getOperation both deletes an expired entry and refreshes the idle deadline of a live
        // one, so the time below is measured against the refreshed record.
        if (getOperation(key) == null) {
            return NOT_EXIST;
        }
        long[] expire = readExpire(encodeMapKey(key));
        if (expire == null) {
            return NO_TTL;
        }
        // Example: a ttl deadline of 10000 and an idle deadline of 5000 give 5000, so at now 4000
        // the result is 1000. If the ttl deadline is 0, the idle deadline alone is used.
        long deadline = deadline(expire);
        if (deadline == NO_EXPIRE) {
            return NO_TTL;
        }
        // A deadline that passes between the check above and this line would give a negative
        // value, so the result is floored at 0.
        return Math.max(deadline - System.currentTimeMillis(), 0);
    }

    @Override
    public Set<K> keySet() {
        evictExpired();
        return super.keySet();
    }

    /**
     * 不持有后台任务，这里只清理已过期的元素
     */
    @Override
    public void destroy() {
        evictExpired();
    }

    @Override
    public void clear() {
        super.clear();
        del(expireNameBytes);
    }

    @Override
    protected boolean containsKeyOperation(Object key) {
        // Reading through getOperation makes an expired key report false and deletes it. A hit
        // counts as an access and refreshes the idle deadline.
        return getOperation((K) key) != null;
    }

    @Override
    protected V getOperation(K key) {
        byte[] keyBytes = encodeMapKey(key);
        // A record that is missing or can't be parsed means the entry does not expire on read.
        long[] expire = readExpire(keyBytes);
        if (expire != null) {
            long now = System.currentTimeMillis();
            if (isExpired(expire, now)) {
                hdel(nameBytes, keyBytes);
                hdel(expireNameBytes, keyBytes);
                return null;
            }
            if (expire[1] > NO_EXPIRE) {
                // Keeps the ttl deadline and the idle limit and resets only the idle deadline:
                // with an idle limit of 3000 read at now 1000, the new idle deadline is 4000.
                writeExpire(keyBytes, expire[0], expire[1], now + expire[1]);
            }
        }
        return super.getOperation(key);
    }

    @Override
    protected V putOperation(K key, V value) {
        V old = getOperation(key);
        super.putOperation(key, value);
        // A plain put ends any earlier expiry, so the entry stays until it is removed.
        hdel(expireNameBytes, encodeMapKey(key));
        return old;
    }

    @Override
    public V putIfAbsentOperation(K key, V value) {
        V current = getOperation(key);
        if (current != null) {
            return current;
        }
        return super.putIfAbsentOperation(key, value);
    }

    @Override
    protected V removeOperation(K key) {
        // Reading first deletes an expired value and returns null instead of the stale value.
        V old = getOperation(key);
        super.removeOperation(key);
        hdel(expireNameBytes, encodeMapKey(key));
        return old;
    }

    @Override
    protected boolean removeOperation(Object key, Object value) {
        // This form does not check expiry first. The record is dropped only when something was
        // actually removed.
        boolean removed = super.removeOperation(key, value);
        if (removed) {
            hdel(expireNameBytes, encodeMapKey(key));
        }
        return removed;
    }

    /**
     * 移除所有已过期的元素
     */
    private void evictExpired() {
        // The whole expiry hash is read in one call and walked on the client, so the cost grows
        // with the number of entries that carry times.
        Map<byte[], byte[]> all = hgetAll(expireNameBytes);
        if (all == null || all.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<byte[], byte[]> entry : all.entrySet()) {
            long[] expire = parse(entry.getValue());
            // Here a record that can't be parsed removes its entry, whereas getOperation treats
            // such a record as never expiring.
            if (expire == null || isExpired(expire, now)) {
                hdel(nameBytes, entry.getKey());
                hdel(expireNameBytes, entry.getKey());
            }
        }
    }

    private void saveExpire(K key, long ttlMillis, long maxIdleMillis) {
        byte[] keyBytes = encodeMapKey(key);
        // Zero or negative for both times means no expiry, so the old record is deleted and a put
        // without times clears earlier times.
        if (ttlMillis <= 0 && maxIdleMillis <= 0) {
            hdel(expireNameBytes, keyBytes);
            return;
        }
        long now = System.currentTimeMillis();
        writeExpire(keyBytes,
                ttlMillis > 0 ? now + ttlMillis : NO_EXPIRE,
                Math.max(maxIdleMillis, NO_EXPIRE),
                maxIdleMillis > 0 ? now + maxIdleMillis : NO_EXPIRE);
    }

    private void writeExpire(byte[] keyBytes, long ttlDeadline, long maxIdle, long idleDeadline) {
        // Writes the fields in this order, joined by SEPARATOR; parse accepts only exactly three
        // parts.
        String text = ttlDeadline + SEPARATOR + maxIdle + SEPARATOR + idleDeadline;
        hset(expireNameBytes, keyBytes, SafeEncoder.encode(text));
    }

    private long[] readExpire(byte[] keyBytes) {
        return parse(hget(expireNameBytes, keyBytes));
    }

    private static long[] parse(byte[] value) {
        if (value == null || value.length == 0) {
            return null;
        }
        String[] parts = SafeEncoder.encode(value).split(SEPARATOR);
        if (parts.length != 3) {
            return null;
        }
        try {
            return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isExpired(long[] expire, long now) {
        // A field of 0 is off. Reaching either deadline expires the entry, and a deadline equal to
        // now already counts as reached.
        return (expire[0] > NO_EXPIRE && now >= expire[0]) || (expire[2] > NO_EXPIRE && now >= expire[2]);
    }

    /**
     * @return 最早的过期时刻，没有时为0
     */
    private static long deadline(long[] expire) {
        if (expire[0] > NO_EXPIRE && expire[2] > NO_EXPIRE) {
            return Math.min(expire[0], expire[2]);
        }
        // When one deadline is 0, max picks the other one. When both are 0, the result is 0,
        // meaning no deadline.
        return Math.max(expire[0], expire[2]);
    }

    private static long toMillis(long time, TimeUnit unit) {
        // A null unit means the time is already in milliseconds.
        return unit == null ? time : unit.toMillis(time);
    }

    private static void checkTime(long timeToLive, long maxIdleTime) {
        // Zero is allowed and means no limit.
        if (timeToLive < 0 || maxIdleTime < 0) {
            throw new IllegalArgumentException("timeToLive and maxIdleTime can't be negative");
        }
    }
}
