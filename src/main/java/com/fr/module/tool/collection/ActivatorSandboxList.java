/*
 * Lock-guarded List wrapper that ties elements to the module current when they are inserted. add,
 * set and both addAll forms take the write lock. When ModuleContext.currentModule() is non-null,
 * they register a listener with that module through once for LifecycleEvent.BeforeStop, and the
 * listener removes the element from the inner list. remove, removeAll and clear delegate under the
 * write lock, reads run under the read lock, and retainAll is unsupported.
 */
package com.fr.module.tool.collection;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 注意不要移除有相同hash值的对象 否则移除动作会被放大
 *
 * @param <T> param
 */
public class ActivatorSandboxList<T> implements List<T> {

    /**
     * Kept by reference, not copied: changes made directly on the original list bypass both the
     * lock and the listeners.
     */
    private final List<T> innerList;

    public ActivatorSandboxList(List<T> list) {
        // Checked only when assertions are enabled; otherwise a null list is accepted and the
        // first call throws NullPointerException.
        assert list != null;
        innerList = list;
    }

    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    /**
     * Outside any module nothing is registered and the element stays. Each call adds its own
     * listener, so adding x twice under one module gives two listeners, and at BeforeStop each
     * removes one x.
     */
    private void addRemoveListener(final T t) {
        Module context = ModuleContext.currentModule();
        if (null != context) {
            context.once(LifecycleEvent.BeforeStop, new LifecycleListener() {
                @Override
                public void on() {
                    innerList.remove(t);
                }
            });
        }
    }

    @Override
    public boolean add(T t) {
        WRITE.lock();
        try {
            addRemoveListener(t);
            return innerList.add(t);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public T set(int index, T element) {
        WRITE.lock();
        try {
            // The new element gets a listener; the replaced one keeps any listener it already had.
            addRemoveListener(element);
            return innerList.set(index, element);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        WRITE.lock();
        try {
            // One listener per element, duplicates included; a null c throws NullPointerException
            // here before anything is added.
            for (T t : c) {
                addRemoveListener(t);
            }
            return innerList.addAll(c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        WRITE.lock();
        try {
            for (T t : c) {
                addRemoveListener(t);
            }
            return innerList.addAll(index, c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void add(int index, T element) {
        WRITE.lock();
        try {
            addRemoveListener(element);
            innerList.add(index, element);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public T remove(int index) {
        WRITE.lock();
        try {
            // Removing does not cancel the element's BeforeStop listener.
            return innerList.remove(index);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        WRITE.lock();
        try {
            return innerList.remove(o);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        WRITE.lock();
        try {
            // Removes one occurrence per element of c and always returns true; a null c is a
            // no-op. Example: inner [a, a, b] with c = [a] leaves [a, b].
            if (c != null) {
                for (Object o : c) {
                    innerList.remove(o);
                }
            }
            return true;
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Thrown unconditionally, even for a null or empty c.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        WRITE.lock();
        try {
            // Listeners of cleared elements stay registered; at BeforeStop their remove finds
            // nothing unless an equal element was added again.
            innerList.clear();
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public int size() {
        // The read lock lets readers run together while shutting out writers.
        READ.lock();
        try {
            return innerList.size();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        READ.lock();
        try {
            return innerList.isEmpty();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        READ.lock();
        try {
            return innerList.contains(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Iterator<T> iterator() {
        READ.lock();
        try {
            // Only obtaining the iterator is locked; its own remove changes the inner list without
            // listeners or lock.
            return innerList.iterator();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        READ.lock();
        try {
            return innerList.toArray();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public <T> T[] toArray(T[] a) {
        READ.lock();
        try {
            return innerList.toArray(a);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        READ.lock();
        try {
            return innerList.containsAll(c);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public T get(int index) {
        READ.lock();
        try {
            return innerList.get(index);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public int indexOf(Object o) {
        READ.lock();
        try {
            return innerList.indexOf(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public int lastIndexOf(Object o) {
        READ.lock();
        try {
            return innerList.lastIndexOf(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ListIterator<T> listIterator() {
        READ.lock();
        try {
            return innerList.listIterator();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        READ.lock();
        try {
            return innerList.listIterator(index);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        READ.lock();
        try {
            // The sublist is a view of the inner list, so writes through it skip the lock and the
            // listeners.
            return innerList.subList(fromIndex, toIndex);
        } finally {
            READ.unlock();
        }
    }
}
