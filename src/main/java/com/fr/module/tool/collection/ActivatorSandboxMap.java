/*
 * Map counterpart of the sandbox list, with listeners tracking keys rather than values. put and
 * putAll register, under the write lock, a listener with the current module for BeforeStop that
 * removes the key from the inner map. remove and clear just delegate under the write lock, and
 * reads take the read lock.
 */
package com.fr.module.tool.collection;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ActivatorSandboxMap<K, V> implements Map<K, V> {

    /**
     * Kept by reference; the assert below runs only when assertions are enabled.
     */
    private final Map<K, V> innerMap;

    public ActivatorSandboxMap(Map<K, V> map) {
        assert map != null;
        this.innerMap = map;
    }

    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    /**
     * Listeners follow keys: putting k twice under one module adds two listeners, and the second
     * one's remove finds nothing. If k is removed and later put again outside any module, the
     * earlier listener still removes that new mapping at BeforeStop.
     */
    private void addRemoveListener(final K k) {
        Module context = ModuleContext.currentModule();
        if (null != context) {
            context.once(LifecycleEvent.BeforeStop, new LifecycleListener() {
                @Override
                public void on() {
                    innerMap.remove(k);
                }
            });
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        WRITE.lock();
        try {
            // A null map returns early; the finally block still releases the lock.
            if (m == null) {
                return;
            }
            for (K k : m.keySet()) {
                addRemoveListener(k);
            }
            innerMap.putAll(m);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public V put(K key, V value) {
        WRITE.lock();
        try {
            // The listener is added even when key already had a mapping from outside the module,
            // so that older mapping is also removed at stop.
            addRemoveListener(key);
            return innerMap.put(key, value);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public int size() {
        READ.lock();
        try {
            return innerMap.size();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        READ.lock();
        try {
            return innerMap.isEmpty();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean containsKey(Object key) {
        READ.lock();
        try {
            return innerMap.containsKey(key);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean containsValue(Object value) {
        READ.lock();
        try {
            return innerMap.containsValue(value);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public V get(Object key) {
        READ.lock();
        try {
            return innerMap.get(key);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public V remove(Object key) {
        WRITE.lock();
        try {
            return innerMap.remove(key);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void clear() {
        WRITE.lock();
        try {
            innerMap.clear();
        } finally {
            WRITE.unlock();
        }
    }

    /**
     * keySet, values and entrySet return live views; writes through them skip the lock and
     * register no listener.
     */
    @Override
    public Set<K> keySet() {
        READ.lock();
        try {
            return innerMap.keySet();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Collection<V> values() {
        READ.lock();
        try {
            return innerMap.values();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        READ.lock();
        try {
            return innerMap.entrySet();
        } finally {
            READ.unlock();
        }
    }
}
