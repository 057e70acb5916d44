/*
 * Map wrapper over a reflectively created inner map that hides entries whose state CloseableUtils
 * reports as closed. Reads pass through CloseableUtils.filterMap or the isClosed check, while
 * writes go straight to the inner map unfiltered.
 */
package com.fr.plugin.solution.closeable;

import com.fr.plugin.basic.CloseableUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 插件卸载容器类型注入提供器的卸载辅助类
 *
 */
public class CloseableContainedMap<K, V, M extends Map> implements Map<K, V> {

    private M innerMap;

    /**
     * The map class needs an accessible no-argument constructor; any reflective failure is
     * rethrown unchecked with the same message.
     */
    public CloseableContainedMap(Class<? extends M> mapClazz) {
        try {
            this.innerMap = mapClazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public int size() {
        // The size is filtered again on every call, so its cost grows with the inner map's size.
        return CloseableUtils.filterMap(innerMap).size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Any key whose value is null or closed reports false, even though the inner map still holds
     * it.
     */
    @Override
    public boolean containsKey(Object key) {
        // see Map接口里get的文档，如果返回非null，则肯定是有key
        return get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        // A closed value reports false even when the inner map holds it.
        return innerMap.containsValue(value) && !CloseableUtils.isClosed(value);
    }

    @Override
    public V get(Object key) {
        V m = (V) innerMap.get(key);
        // Closed values read as null, the same as an absent key.
        if (CloseableUtils.isClosed(m)) {
            return null;
        } else {
            return m;
        }
    }

    @Override
    public V put(K key, V value) {
        // Writes bypass filtering, so the returned previous value may be a closed one that get
        // would have hidden.
        return (V) innerMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        // Removes from the inner map directly, so a closed value is also removed and returned.
        return (V) innerMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        innerMap.putAll(m);
    }

    @Override
    public void clear() {
        innerMap.clear();
    }

    @Override
    public Set<K> keySet() {
        return CloseableUtils.filterMap(innerMap).keySet();
    }

    @Override
    public Collection<V> values() {
        return CloseableUtils.filterMap(innerMap).values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return CloseableUtils.filterMap(innerMap).entrySet();
    }
}
