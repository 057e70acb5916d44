/*
 * A map that keeps keys in insertion order and allows access and replacement by position. keyList
 * holds the key order and valueMap holds the values. Every mutator updates both, so the two always
 * contain the same keys. Iteration walks keyList by index and looks up each value in valueMap. The
 * positional put can replace the key in a slot or move an existing key there.
 */
package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 按放入顺序保存的Map, 可以按位置取值和替换
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable {

    private static final long serialVersionUID = 5273640195108364732L;

    /**
     * Must always hold exactly the keys of valueMap, each once; size and iteration order come from
     * this list.
     */
    private ArrayList<K> keyList = new ArrayList<K>();
    private HashMap<K, V> valueMap = new HashMap<K, V>();

    public ListMap() {
    }

    @Override
    public int size() {
        return keyList.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return valueMap.containsKey(key);
    }

    @Override
    public V get(Object key) {
        return valueMap.get(key);
    }

    /**
     * 已有的键保持原来的位置, 新键放在最后
     */
    @Override
    public V put(K key, V value) {
        if (!valueMap.containsKey(key)) {
            keyList.add(key);
        }
        return valueMap.put(key, value);
    }

    /**
     * 把第index个位置的键值换成key和value, index等于size时加在最后; key原来在别的位置时从原位置移走.
     * 例如 [a, b, c] 中 put(1, "d", v) 后为 [a, d, c]
     *
     * @param index 位置
     * @param key   键
     * @param value 值
     * @return 第index个位置原来的值, 没有时为null
     */
    public V put(int index, K key, V value) {
        if (index < 0 || index > keyList.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + keyList.size());
        }
        // If the key sits elsewhere it is removed first. When it came from an earlier slot, the
        // later keys shift left, so index is decreased to keep aiming at the same key. Example: in
        // [a, b, c], put(3, a, v) removes a to give [b, c]; index becomes 2, which equals size, so
        // a is appended, giving [b, c, a].
        int oldIndex = keyList.indexOf(key);
        if (oldIndex >= 0 && oldIndex != index) {
            keyList.remove(oldIndex);
            valueMap.remove(key);
            if (oldIndex < index) {
                index--;
            }
        }
        V old = null;
        if (index == keyList.size()) {
            keyList.add(key);
        } else {
            // The displaced key's mapping is removed so the key leaves the map entirely. When the
            // key was already at index, this removes it and the next line adds it back with the
            // new value.
            K oldKey = keyList.set(index, key);
            old = valueMap.remove(oldKey);
        }
        valueMap.put(key, value);
        return old;
    }

    @Override
    public V remove(Object key) {
        if (!valueMap.containsKey(key)) {
            return null;
        }
        // The containsKey check keeps the two containers in step; removing from keyList by object
        // is a linear search.
        keyList.remove(key);
        return valueMap.remove(key);
    }

    @Override
    public void clear() {
        keyList.clear();
        valueMap.clear();
    }

    /**
     * 键的位置
     *
     * @param key 键
     * @return 位置, 没有时为-1
     */
    public int indexOf(Object key) {
        return keyList.indexOf(key);
    }

    /**
     * 第index个值
     *
     * @param index 位置
     * @return 值
     */
    public V getByIndex(int index) {
        return valueMap.get(keyList.get(index));
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                // Entries are read live from keyList and valueMap, so each iterator sees the
                // current state.
                return new EntryIterator();
            }

            @Override
            public int size() {
                return keyList.size();
            }
        };
    }

    /**
     * 复制出新的ListMap, 键和值本身不复制
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            ListMap<K, V> copy = (ListMap<K, V>) super.clone();
            // Both containers are copied, so adding, removing or reordering in the clone leaves
            // the original unchanged.
            copy.keyList = (ArrayList<K>) keyList.clone();
            copy.valueMap = (HashMap<K, V>) valueMap.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    private class EntryIterator implements Iterator<Entry<K, V>> {
        private int cursor = 0;
        private int last = -1;

        @Override
        public boolean hasNext() {
            return cursor < keyList.size();
        }

        @Override
        public Entry<K, V> next() {
            if (cursor >= keyList.size()) {
                throw new NoSuchElementException();
            }
            last = cursor++;
            final K key = keyList.get(last);
            return new SimpleEntry<K, V>(key, valueMap.get(key)) {
                @Override
                public V setValue(V value) {
                    // Also writes to valueMap, so setting a value during iteration changes the map
                    // itself.
                    super.setValue(value);
                    return valueMap.put(key, value);
                }
            };
        }

        @Override
        public void remove() {
            if (last < 0) {
                throw new IllegalStateException();
            }
            K key = keyList.remove(last);
            valueMap.remove(key);
            // Stepping cursor back to the removed slot keeps the element that shifted into it from
            // being skipped. Resetting last makes a second remove without next throw.
            cursor = last;
            last = -1;
        }
    }
}
