/*
 * Exposes one Redis hash, named by nameBytes, as a java.util.Map. Keys and values pass through the
 * codec's map-key and map-value encoders on the way in and are decoded on the way out. Existence
 * checks and single reads use plain hash commands, while writes that return a result or depend on
 * a condition run server-side scripts fetched by id, with the hash name as the only key and the
 * encoded arguments after it. The key, value and entry views hold no state of their own: they page
 * through the hash with getScanResult and send size, clear and removals back to the outer map.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineMap;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map的Redis集群实现
 * <p>
 * 采用Redis的Hash数据结构
 */
public class RedisMap<K, V> extends RedisObject implements FineMap<K, V> {

    public RedisMap(String name, StoreCollectionsClient client, RedisCollectionConfig config, FineStorePool storePool) {
        super(name, client, storePool);
    }

    @Override
    public int size() {
        // Java的Map.size()方法不支持大容量的map，这里有溢出风险
        Long size = hlen(nameBytes);
        // intValue keeps only the low 32 bits of the count, so 2147483648 fields would read as
        // -2147483648.
        return size.intValue();
    }

    @Override
    public boolean isEmpty() {
        // Each call costs one HLEN round trip through size(), so the answer reflects the hash at
        // that moment.
        return size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        checkKey(key);
        return containsKeyOperation(key);
    }

    @Override
    public boolean containsValue(Object value) {
        checkValue(value);
        return containsValueOperation((V) value);
    }

    @Override
    public V get(Object key) {
        checkKey(key);
        return getOperation((K) key);
    }

    @Override
    public V put(K key, V value) {
        checkKey(key);
        checkValue(value);
        return putOperation(key, value);
    }

    @Override
    public V remove(Object key) {
        checkKey(key);
        return removeOperation((K) key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        checkValue(m);
        putAllOperation(m);
    }

    /**
     * 清空当前HashMap
     */
    @Override
    public void clear() {
        // Deleting the whole key empties the map in one command, and a later write creates the key
        // again.
        del(nameBytes);
    }

    @Override
    public Set<K> keySet() {
        // Each call returns a new view that reads the server directly, so it reflects later
        // changes to the hash.
        return new KeySet();
    }

    @Override
    public Collection<V> values() {
        return new Values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new EntrySet();
    }

    @Override
    public V putIfAbsent(K key, V value) {
        checkKey(key);
        checkValue(value);
        return putIfAbsentOperation(key, value);
    }

    /**
     * 只有key和value都相同才会删除
     */
    @Override
    public boolean remove(Object key, Object value) {
        checkKey(key);
        checkValue(value);

        // Both the encoded key and the encoded value are sent, and the result is true only when
        // the reply equals RET_SUCCESS_OBJ.
        return removeOperation(key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        checkKey(key);
        checkValue(oldValue);
        checkValue(newValue);
        return replaceOperation(key, oldValue, newValue);
    }

    @Override
    public V replace(K key, V value) {
        checkKey(key);
        checkValue(value);
        return replaceOperation(key, value);
    }


    protected boolean containsKeyOperation(Object key) {
        // Fields are matched by their encoded bytes, so two keys that are equal in Java but encode
        // differently count as different fields.
        return hexists(nameBytes, encodeMapKey(key));
    }

    protected boolean containsValueOperation(V value) {
        // The comparison runs inside the script, with the encoded value as its one argument, so
        // values are matched by bytes and only the success marker counts as found.
        Object reply = eval(encodeString(getScriptById("mapContainsValueOperation")), 1, nameBytes, encodeMapValue(value));
        return RET_SUCCESS_OBJ.equals(reply);
    }

    protected V removeOperation(K key) {
        // The reply is cast to a byte array and decoded as a map value, which becomes the returned
        // previous value.
        byte[] reply = (byte[]) eval(encodeString(getScriptById("mapRemoveOperation")), 1, nameBytes, encodeMapKey(key));
        return decodeMapValue(reply);
    }

    protected boolean removeOperation(Object key, Object value) {
        Object reply = eval(encodeString(getScriptById("mapRemoveOperation2")), 1, nameBytes, encodeMapKey(key), encodeMapValue(value));
        return RET_SUCCESS_OBJ.equals(reply);
    }

    protected V replaceOperation(K key, V value) {
        byte[] reply = (byte[]) eval(encodeString(getScriptById("mapReplaceOperation")), 1, nameBytes, encodeMapKey(key), encodeMapValue(value));
        return decodeMapValue(reply);
    }

    boolean replaceOperation(K key, V oldValue, V newValue) {
        Object reply = eval(encodeString(getScriptById("mapReplaceOperation2")), 1, nameBytes, encodeMapKey(key), encodeMapValue(oldValue), encodeMapValue(newValue));
        return RET_SUCCESS_OBJ.equals(reply);
    }

    protected V putOperation(K key, V value) {
        byte[] reply = (byte[]) eval(encodeString(getScriptById("mapPutOperation")), 1, nameBytes, encodeMapKey(key), encodeMapValue(value));
        return decodeMapValue(reply);
    }

    /**
     * All entries are encoded first and sent in one HMSET rather than one command per entry; an
     * empty map returns early because HMSET needs at least one field-value pair.
     */
    protected void putAllOperation(Map<? extends K, ? extends V> m) {
        if(m.isEmpty()) {
            return;
        }

        Map<byte[], byte[]> encodedEntries = new HashMap<>();
        for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
            encodedEntries.put(encodeMapKey(entry.getKey()), encodeMapValue(entry.getValue()));
        }
        hmset(nameBytes, encodedEntries);

    }

    public V putIfAbsentOperation(K key, V value) {
        byte[] reply = (byte[]) eval(encodeString(getScriptById("mapPutIfAbsentOperation")), 1, nameBytes, encodeMapKey(key), encodeMapValue(value));
        return decodeMapValue(reply);
    }

    protected V getOperation(K key) {
        // No script is needed here: the HGET reply bytes go straight to the map-value decoder.
        return decodeMapValue(hget(nameBytes, encodeMapKey(key)));
    }

    protected K decodeMapKey(byte[] key) {
        // The cast is unchecked, so a decoder that yields another type fails only where the caller
        // uses the result.
        return (K) decodeValue(key, codec.getMapKeyDecoder());
    }

    protected V decodeMapValue(byte[] value) {
        return (V) decodeValue(value, codec.getMapValueDecoder());
    }

    protected byte[] encodeMapValue(Object value) {
        return encodeValue(value, codec.getMapValueEncoder());
    }

    protected byte[] encodeMapKey(Object key) {
        return encodeValue(key, codec.getMapKeyEncoder());
    }

    // 用于迭代遍历
    protected FineScanResult<Map.Entry<byte[], byte[]>> getScanResult(long startCursor) {
        // Every view iterator uses this overload, so scans ask for pages of 10.
        return getScanResult(startCursor, 10);
    }

    protected FineScanResult<Map.Entry<byte[], byte[]>> getScanResult(long startCursor, int count) {
        FineScanParams params = new FineScanParams();
        params.setCount(count);
        // The count is passed as the HSCAN COUNT hint, which guides how much work each call does
        // but does not fix the number of entries returned.
        return hscan(nameBytes, encodeLongParameter(startCursor), params);
    }

    /**
     * Live view of the keys: iteration decodes only the field bytes of each scanned entry, and
     * membership, size and clear go to the outer map.
     */
    final class KeySet extends AbstractSet<K> {

        public KeySet() {}

        @Override
        public Iterator<K> iterator() {
            return new BaseIterator<K, Map.Entry<byte[], byte[]>>() {

                @Override
                protected FineScanResult<Map.Entry<byte[], byte[]>> iterator(long startCursor) {
                    return getScanResult(startCursor);
                }

                @Override
                protected K getValue(Map.Entry<byte[], byte[]> bytesEntry) {
                    return decodeMapKey(bytesEntry.getKey());
                }

                @Override
                protected void remove(Map.Entry<byte[], byte[]> bytesEntry) {
                    // The field is decoded and then handed to the outer remove, which encodes it
                    // again before the script runs.
                    RedisMap.this.remove(decodeMapKey(bytesEntry.getKey()));
                }
            };
        }

        @Override
        public boolean contains(Object k) {
            return containsKey(k);
        }

        @Override
        public boolean remove(Object key) {
            // The result is true only when the outer remove returned a non-null previous value.
            return RedisMap.this.remove(key) != null;
        }

        @Override
        public int size() {
            return RedisMap.this.size();
        }

        @Override
        public void clear() {
            RedisMap.this.clear();
        }

    }

    /**
     * Live view of the values: contains becomes one containsValue script call, and removal through
     * the iterator deletes by field.
     */
    final class Values extends AbstractCollection<V> {

        public Values() {}

        @Override
        public Iterator<V> iterator() {
            return new BaseIterator<V, Map.Entry<byte[], byte[]>>() {
                @Override
                protected FineScanResult<Map.Entry<byte[], byte[]>> iterator(long startCursor) {
                    return getScanResult(startCursor);
                }

                @Override
                protected V getValue(Map.Entry<byte[], byte[]> bytesEntry) {
                    return decodeMapValue(bytesEntry.getValue());
                }

                @Override
                protected void remove(Map.Entry<byte[], byte[]> bytesEntry) {
                    // Removal goes by the field just iterated, not by its value, so other fields
                    // that hold an equal value are left in place.
                    RedisMap.this.remove(decodeMapKey(bytesEntry.getKey()));
                }
            };
        }

        @Override
        public boolean contains(Object v) {
            return containsValue(v);
        }

        @Override
        public int size() {
            return RedisMap.this.size();
        }

        @Override
        public void clear() {
            RedisMap.this.clear();
        }


    }

    /**
     * Live view of the entries: its iterator wraps each scanned pair of bytes, and contains and
     * remove turn into a get and a two-argument remove on the outer map.
     */
    final class EntrySet extends AbstractSet<Map.Entry<K, V>> {

        public EntrySet() {}

        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new BaseIterator<Map.Entry<K, V>, Map.Entry<byte[], byte[]>>() {

                @Override
                protected FineScanResult<Map.Entry<byte[], byte[]>> iterator(long startCursor) {
                    return getScanResult(startCursor);
                }

                @Override
                protected Map.Entry<K, V> getValue(final Map.Entry<byte[], byte[]> entry) {
                    // The entry keeps the raw bytes from the scan page and decodes them on each
                    // getKey or getValue call, so getValue shows the value as scanned, not the
                    // current one on the server.
                    return new Map.Entry<K, V>() {

                        @Override
                        public K getKey() {
                            return decodeMapKey(entry.getKey());
                        }

                        @Override
                        public V getValue() {
                            return decodeMapValue(entry.getValue());
                        }

                        /**
                         * 如果向Entry中设置v，表示对整个Map添加某个existValue
                         */
                        @Override
                        public V setValue(V existValue) {
                            // The write goes through put, and the returned value is the previous
                            // value reported by the server.
                            return RedisMap.this.put(decodeMapKey(entry.getKey()), existValue);
                        }
                    };
                }

                @Override
                protected void remove(Map.Entry<byte[], byte[]> bytesEntry) {
                    RedisMap.this.remove(decodeMapKey(bytesEntry.getKey()));
                }
            };
        }

        @Override
        public final boolean contains(Object o) {
            // An object that is not an entry is answered without any server call.
            if (!(o instanceof Map.Entry)) {
                return false;
            }

            final Map.Entry<K, V> e = (Map.Entry<K, V>) o;
            K key = e.getKey();

            // 会比较慢
            V value = get(key);
            // A missing key reads as null and gives false; otherwise an entry (k, v) counts only
            // when v.equals of the value stored under k is true.
            return value != null && value.equals(e.getValue());

        }

        @Override
        public final boolean remove(Object o) {
            if (o instanceof Map.Entry) {
                final Map.Entry<K, V> e = (Map.Entry<K, V>) o;


                K key = e.getKey();
                V value = e.getValue();

                // Both key and value must match for the field to be deleted, which follows the
                // two-argument remove.
                return RedisMap.this.remove(key, value);
            }
            return false;
        }

        @Override
        public final int size() {
            return RedisMap.this.size();
        }

        @Override
        public final void clear() {
            RedisMap.this.clear();
        }
    }


}
