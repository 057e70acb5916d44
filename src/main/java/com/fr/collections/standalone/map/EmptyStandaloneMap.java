/*
 * Acts as a map that stores nothing. entrySet is always empty, so every read AbstractMap builds on
 * it finds nothing, and each overridden write reports the result for an absent key.
 */
package com.fr.collections.standalone.map;

import com.fr.collections.api.FineMap;
import com.fr.collections.standalone.StandaloneObject;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * 总是为空的 {@link FineMap}：写入的内容被丢弃，读取不到任何内容
 */
public class EmptyStandaloneMap<K, V> extends AbstractMap<K, V> implements FineMap<K, V>, StandaloneObject {

    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.emptySet();
    }

    @Override
    public V put(K key, V value) {
        // Returns null, as if the key had no earlier value, and drops the pair.
        return null;
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return null;
    }

    @Override
    public boolean remove(Object key, Object value) {
        return false;
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        return false;
    }

    @Override
    public V replace(K key, V value) {
        return null;
    }
}
