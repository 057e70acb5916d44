/*
 * Wraps a collection as a read-only view. Each read (size, isEmpty, contains, toArray,
 * containsAll, toString) runs inside a synchronized block on one mutex, and each write method
 * throws UnsupportedOperationException. The mutex is the view itself unless a caller passes
 * another lock object. That lets reads through the view and the owner's own updates exclude each
 * other when the owner locks the same object.
 */
package com.fr.config.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only view of a collection whose reads are synchronized on a mutex; every write throws.
 * The iterator is not locked, as in the list and set views built on it.
 */
public class SynchronizedUnmodifiableCollection<E> implements Collection<E>, Serializable {

    private static final long serialVersionUID = 3053995032091335093L;

    /**
     * The backing collection is never null, because both constructors reject null.
     */
    final Collection<E> c;
    final Object mutex;

    public SynchronizedUnmodifiableCollection(Collection<E> c) {
        if (c == null) {
            throw new NullPointerException();
        }
        this.c = c;
        this.mutex = this;
    }

    public SynchronizedUnmodifiableCollection(Collection<E> c, Object mutex) {
        if (c == null) {
            throw new NullPointerException();
        }
        this.c = c;
        // A null mutex falls back to this view, so the synchronized blocks always have an object
        // to lock.
        this.mutex = mutex == null ? this : mutex;
    }

    public int size() {
        synchronized (mutex) {
            return c.size();
        }
    }

    public boolean isEmpty() {
        synchronized (mutex) {
            return c.isEmpty();
        }
    }

    public boolean contains(Object o) {
        synchronized (mutex) {
            return c.contains(o);
        }
    }

    public Object[] toArray() {
        synchronized (mutex) {
            return c.toArray();
        }
    }

    public <T> T[] toArray(T[] a) {
        synchronized (mutex) {
            return c.toArray(a);
        }
    }

    // 迭代器未加锁, 且不可删除
    public Iterator<E> iterator() {
        // A caller that needs a consistent walk must hold the mutex around the whole loop.
        // Whatever the backing collection's iterator does under a concurrent change applies here
        // unchanged.
        final Iterator<E> it = c.iterator();
        return new Iterator<E>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public E next() {
                return it.next();
            }

            // Removal through the iterator is blocked like every other write.
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    public boolean containsAll(Collection<?> coll) {
        synchronized (mutex) {
            return c.containsAll(coll);
        }
    }

    public boolean addAll(Collection<? extends E> coll) {
        throw new UnsupportedOperationException();
    }

    public boolean removeAll(Collection<?> coll) {
        throw new UnsupportedOperationException();
    }

    public boolean retainAll(Collection<?> coll) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        synchronized (mutex) {
            return c.toString();
        }
    }
}
