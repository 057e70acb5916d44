/*
 * Keeps injected instances keyed by a class or other key and, on read, returns only those whose
 * key CloseableUtils does not report as closed. put silently ignores a null key or value and
 * replaces any earlier value under the same key, while remove drops an entry outright.
 */
package com.fr.stable.collections.set;

import com.fr.plugin.basic.CloseableUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 会根据插件生命周期回收注入的实例
 *
 * @deprecated 已经过时
 */
@Deprecated
public class PluginCompatibleInjectionContainer<T> {

    private Map<Object, T> injections = new HashMap<Object, T>();

    public void put(Object classOrKey, T element) {
        if (classOrKey == null || element == null) {
            return;
        }
        injections.put(classOrKey, element);
    }

    /**
     * Builds a fresh HashSet on each call, so the same value stored under two keys appears once.
     */
    public Set<T> getSet() {
        Set<T> set = new HashSet<T>();
        for (Map.Entry<Object, T> entry : injections.entrySet()) {
            if (!CloseableUtils.isClosed(entry.getKey())) {
                set.add(entry.getValue());
            }
        }
        return set;
    }

    public void remove(Object classOrKey) {
        injections.remove(classOrKey);
    }
}
