package com.fr.plugin.solution.closeable;

import com.fr.plugin.basic.CloseableUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Set wrapper over a reflectively created inner set that hides elements CloseableUtils reports as
 * closed. Queries and iteration read through CloseableUtils.filterSet or isClosed, while add,
 * remove, retainAll, removeAll and clear act on the inner set unfiltered.
 */
public class CloseableContainedSet<E, S extends Set> implements Set<E> {

    private S innerSet;

    /**
     * The set class needs an accessible no-argument constructor; any reflective failure is
     * rethrown unchecked with the same message.
     */
    public CloseableContainedSet(Class<? extends S> setClazz) {
        try {
            this.innerSet = setClazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public int size() {
        // The count is filtered again on every call, so its cost grows with the inner set's size.
        return CloseableUtils.filterSet(innerSet).size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        // A closed element reports false even when the inner set holds it.
        return innerSet.contains(o) && !CloseableUtils.isClosed(o);
    }

    @Override
    public Iterator<E> iterator() {
        return CloseableUtils.filterSet(innerSet).iterator();
    }

    @Override
    public Object[] toArray() {
        return CloseableUtils.filterSet(innerSet).toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return (T[]) CloseableUtils.filterSet(innerSet).toArray(a);
    }

    @Override
    public boolean add(E e) {
        // The return value reflects the inner set, so adding an element already present but closed
        // returns false while contains still reports false.
        return innerSet.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return innerSet.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // Checked against the filtered elements, so a collection containing a closed element gives
        // false.
        return CloseableUtils.filterSet(innerSet).containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return innerSet.addAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Acts on the inner set, so closed elements can be dropped and count towards the true
        // result.
        return innerSet.retainAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return innerSet.removeAll(c);
    }

    @Override
    public void clear() {
        innerSet.clear();
    }
}
