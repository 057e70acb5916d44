/*
 * Backs the set with a key-set view of a ConcurrentHashMap and forwards iteration, size,
 * membership, add, remove and clear to it, so concurrent callers need no outside locking.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineSet;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单机 {@link FineSet} 实现，线程安全，不接受 null
 */
public class StandaloneSet<V> extends AbstractSet<V> implements FineSet<V>, StandaloneObject {

    /**
     * The view rejects null elements, and its iterator is weakly consistent: it never throws
     * ConcurrentModificationException while other threads change the set.
     */
    private final Set<V> container = ConcurrentHashMap.<V>newKeySet();

    @Override
    public Iterator<V> iterator() {
        return container.iterator();
    }

    @Override
    public int size() {
        return container.size();
    }

    @Override
    public boolean contains(Object o) {
        return container.contains(o);
    }

    @Override
    public boolean add(V v) {
        return container.add(v);
    }

    @Override
    public boolean remove(Object o) {
        return container.remove(o);
    }

    @Override
    public void clear() {
        container.clear();
    }
}
