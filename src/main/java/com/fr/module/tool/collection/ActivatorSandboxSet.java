/*
 * Set wrapper matching the sandbox list. add and addAll take the write lock and, inside a current
 * module, register a listener with that module for BeforeStop that removes the element from the
 * inner set. remove, removeAll and clear delegate under the write lock, reads run under the read
 * lock, and retainAll throws.
 */
package com.fr.module.tool.collection;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 注意不要移除有相同hash值的对象 否则移除动作会被放大
 *
 * @param <T> param
 */
public class ActivatorSandboxSet<T> implements Set<T> {

    private final Set<T> innerSet;

    /**
     * No null check: a null set is accepted and the first call throws NullPointerException.
     */
    public ActivatorSandboxSet(Set<T> set) {
        this.innerSet = set;
    }

    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    private void addRemoveListener(final T t) {
        Module context = ModuleContext.currentModule();
        if (null != context) {
            context.once(LifecycleEvent.BeforeStop, new LifecycleListener() {
                @Override
                public void on() {
                    innerSet.remove(t);
                }
            });
        }
    }

    @Override
    public int size() {
        READ.lock();
        try {
            return innerSet.size();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        READ.lock();
        try {
            return innerSet.isEmpty();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        READ.lock();
        try {
            return innerSet.contains(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Iterator<T> iterator() {
        READ.lock();
        try {
            // Only obtaining the iterator is locked; iterating and Iterator.remove work on the
            // inner set directly.
            return innerSet.iterator();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        READ.lock();
        try {
            return innerSet.toArray();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public <T1> T1[] toArray(T1[] a) {
        READ.lock();
        try {
            return innerSet.toArray(a);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean add(T t) {
        WRITE.lock();
        try {
            // The listener is added even if x was already present. A set holding x before the
            // module started loses it at BeforeStop, even though add returns false.
            addRemoveListener(t);
            return innerSet.add(t);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        WRITE.lock();
        try {
            // Removing does not cancel a pending listener; if the element is added back outside a
            // module, that listener still removes it at stop.
            return innerSet.remove(o);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        READ.lock();
        try {
            return innerSet.containsAll(c);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        WRITE.lock();
        try {
            // Unlike the list version, a null collection returns false instead of throwing.
            if (c == null) {
                return false;
            }
            for (T t : c) {
                addRemoveListener(t);
            }
            return innerSet.addAll(c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        WRITE.lock();
        try {
            // Delegates to the inner set's removeAll, so its return value and null handling come
            // from that set.
            return innerSet.removeAll(c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void clear() {
        WRITE.lock();
        try {
            innerSet.clear();
        } finally {
            WRITE.unlock();
        }
    }
}
