/*
 * Adapts the LongMap operations to a ConcurrentHashMap keyed by boxed Long: each primitive key is
 * autoboxed on every call, and every operation delegates directly. It therefore shares that map's
 * thread safety and its NullPointerException on null values. Values can be walked with
 * valuesIterator or with the cursor from longMapIterator, and both are weakly consistent: they may
 * reflect concurrent changes and never throw ConcurrentModificationException.
 */
package com.fr.stable.collections.concurrent.map;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 以long为键的线程安全的map，基于{@link ConcurrentHashMap}。不支持null值。
 *
 * @param <V> 值的类型
 */
public class LongConcurrentHashMap<V> extends LongMap<V> {

    private final ConcurrentHashMap<Long, V> map;

    public LongConcurrentHashMap(int initialCapacity) {
        this.map = new ConcurrentHashMap<Long, V>(initialCapacity);
    }

    @Override
    public V get(long key) {
        // Returns null when the key is absent, which can't be mistaken for a stored value because
        // null values are rejected.
        return map.get(key);
    }

    @Override
    public V put(long key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(long key) {
        return map.remove(key);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public int size() {
        // Under concurrent updates the count is only an estimate.
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Iterator<V> valuesIterator() {
        return map.values().iterator();
    }

    @Override
    public LongMapIterator<V> longMapIterator() {
        final Iterator<Map.Entry<Long, V>> iterator = map.entrySet().iterator();
        // To use the cursor, call moveToNext and check that it returned true before calling key,
        // value or remove. After the last entry, or after a remove, there is no current entry
        // until the next moveToNext.
        return new LongMapIterator<V>() {
            private Map.Entry<Long, V> current;

            @Override
            public long key() {
                return entry().getKey();
            }

            @Override
            public V value() {
                return entry().getValue();
            }

            @Override
            public boolean moveToNext() {
                if (iterator.hasNext()) {
                    current = iterator.next();
                    return true;
                }
                current = null;
                return false;
            }

            @Override
            public void remove() {
                // The entry is checked first, so remove without a current entry throws
                // NoSuchElementException, just as key and value do. A second remove on the same
                // entry also fails.
                entry();
                iterator.remove();
                current = null;
            }

            private Map.Entry<Long, V> entry() {
                if (current == null) {
                    throw new NoSuchElementException();
                }
                return current;
            }
        };
    }
}
