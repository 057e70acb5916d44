/*
 * Keyed holder of injections whose getSet returns only values whose key is not closed, per
 * CloseableUtils.
 */
package com.fr.plugin.solution.closeable;

import com.fr.plugin.basic.CloseableUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 插件在注入过程中的兼容容器
 */
@Deprecated
public class CompatibleInjectionContainer<T> {

    private Map<Object, T> injections = new HashMap<Object, T>();

    public void put(Object key, T injection) {
        // Null keys or injections are dropped without error, so getSet never yields null.
        if (key == null || injection == null) {
            return;
        }

        injections.put(key, injection);
    }

    public Set<T> getSet() {

        Set<T> set = new HashSet<T>();

        for (Map.Entry<Object, T> entry : injections.entrySet()) {

            // Closed state is checked on the key, not on the injection value.
            if (CloseableUtils.isClosed(entry.getKey())) {
                continue;
            }

            // Results are gathered into a new HashSet, so equal injections under different keys
            // appear once.
            set.add(entry.getValue());
        }

        return set;
    }

    public void remove(Object key) {
        injections.remove(key);
    }
}
