/*
 * Read-only Set view built on the collection base class, adding set equality and hash code
 * computed under the shared mutex against the backing set.
 */
package com.fr.config.utils;

import java.util.Set;

public class SynchronizedUnmodifiableSet<E> extends SynchronizedUnmodifiableCollection<E> implements Set<E> {

    private static final long serialVersionUID = 487447009682186044L;

    public SynchronizedUnmodifiableSet(Set<E> s) {
        super(s);
    }


    public SynchronizedUnmodifiableSet(Set<E> s, Object mutex) {
        super(s, mutex);
    }

    /**
     * Identity short-circuits before taking the lock; otherwise the backing set decides equality.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        synchronized (mutex) {
            return c.equals(o);
        }
    }

    public int hashCode() {
        synchronized (mutex) {
            return c.hashCode();
        }
    }


}
