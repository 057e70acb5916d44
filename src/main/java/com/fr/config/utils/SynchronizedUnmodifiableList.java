/*
 * Wraps a List as a read-only view whose index and search reads lock a shared mutex, and leaves
 * the non-index operations to the collection base class. Index-based mutators throw
 * UnsupportedOperationException. The list iterators and subList return the backing list's own
 * objects unwrapped, so work done through them after they are returned does not hold the mutex.
 */
package com.fr.config.utils;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class SynchronizedUnmodifiableList<E> extends SynchronizedUnmodifiableCollection<E> implements List<E> {


    private static final long serialVersionUID = -7754090372962971524L;
    final List<E> list;

    public SynchronizedUnmodifiableList(List<E> l) {
        super(l);
        list = l;
    }

    /**
     * Passing a mutex lets this view share one lock with other wrappers over the same data; the
     * one-argument form leaves the lock choice to the base class.
     */
    public SynchronizedUnmodifiableList(List<E> l, Object mutex) {
        super(l, mutex);
        list = l;
    }


    /**
     * The identity check runs before locking, so comparing a view with itself takes no lock;
     * otherwise the backing list decides, so the view equals any list holding the same elements in
     * order.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        synchronized (mutex) {
            return list.equals(o);
        }
    }

    public int hashCode() {
        synchronized (mutex) {
            return list.hashCode();
        }
    }


    public E get(int index) {
        synchronized (mutex) {
            return list.get(index);
        }
    }


    public E set(int index, E element) {
        throw new UnsupportedOperationException();
    }


    public void add(int index, E element) {
        throw new UnsupportedOperationException();
    }


    public E remove(int index) {
        throw new UnsupportedOperationException();
    }


    public int indexOf(Object o) {
        synchronized (mutex) {
            return list.indexOf(o);
        }
    }

    public int lastIndexOf(Object o) {
        synchronized (mutex) {
            return list.lastIndexOf(o);
        }
    }


    public boolean addAll(int index, Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }


    // 迭代器未加锁
    public ListIterator<E> listIterator() {
        return list.listIterator();
    }


    public ListIterator<E> listIterator(int index) {
        return list.listIterator(index);
    }

    public List<E> subList(int fromIndex, int toIndex) {
        synchronized (mutex) {
            return list.subList(fromIndex, toIndex);
        }
    }


    /**
     * On deserialization a random-access backing list is returned in place of this wrapper, while
     * any other list keeps the wrapper.
     */
    private Object readResolve() {
        return (list instanceof RandomAccess ? list           : this);
    }


}
