/*
 * Presents a Map as read-only: each query method takes the mutex and delegates to the backing map,
 * while put, remove, putAll and clear throw UnsupportedOperationException. The key, entry and
 * value views are fetched from the backing map on first use, cached in transient fields and handed
 * out as they are, without a wrapper. Serialization writes the fields while holding the same
 * mutex.
 */
package com.fr.config.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SynchronizedUnmodifiableMap<K, V> implements Map<K, V>, Serializable {

    private static final long serialVersionUID = 1978198479659022715L;

    private final Map<K, V> m;     // Backing Map

    /**
     * Defaults to the wrapper itself; a caller may pass a shared lock so that several views
     * synchronize on one object.
     */
    final Object mutex;        // Object on which to synchronize

    public SynchronizedUnmodifiableMap(Map<K, V> m) {
        this.m = m;
        mutex = this;
    }


    public SynchronizedUnmodifiableMap(Map<K, V> m, Object mutex) {
        this.m = m;
        this.mutex = mutex;
    }


    public int size() {
        synchronized (mutex) {
            return m.size();
        }
    }


    public boolean isEmpty() {
        synchronized (mutex) {
            return m.isEmpty();
        }
    }

    public boolean containsKey(Object key) {
        synchronized (mutex) {
            return m.containsKey(key);
        }
    }


    public boolean containsValue(Object v) {
        synchronized (mutex) {
            return m.containsValue(v);
        }
    }

    public V get(Object key) {
        synchronized (mutex) {
            return m.get(key);
        }
    }

    public V put(K key, V value) {
        throw new UnsupportedOperationException();
    }

    public V remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * The cached views are transient, so after deserialization they start as null and are fetched
     * again on first call.
     */
    private transient Set<K> keySet;


    private transient Set<Map.Entry<K, V>> entrySet;

    private transient Collection<V> values;

    /**
     * The null check and the assignment both happen under the mutex, so concurrent first calls
     * cache one view and all callers get it.
     */
    public Set<K> keySet() {
        synchronized (mutex) {
            if (keySet == null)
                keySet = m.keySet();
            return keySet;
        }

    }

    public Set<Map.Entry<K, V>> entrySet() {
        synchronized (mutex) {
            if (entrySet == null)
                entrySet = m.entrySet();
            return entrySet;
        }
    }

    public Collection<V> values() {
        synchronized (mutex) {
            if (values == null)
                values = m.values();
            return values;
        }
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        synchronized (mutex) {
            return m.equals(o);
        }
    }

    public int hashCode() {
        synchronized (mutex) {
            return m.hashCode();
        }
    }

    public String toString() {
        synchronized (mutex) {
            return m.toString();
        }
    }


    /**
     * Holding the mutex during the write stops other code locked on the same object from changing
     * the backing map partway through.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        synchronized (mutex) {
            s.defaultWriteObject();
        }
    }


}
