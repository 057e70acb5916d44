package com.fr.stable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A set backed by a list, keeping the insertion order of its elements.
 */
public class ListSet<T> implements Set<T>, Cloneable, Serializable {
    private List<T> m_set = null;

    public ListSet() {
        super();

        m_set = new ArrayList<T>();
    }

    public ListSet(int initialCapacity) {
        super();
        m_set = new ArrayList<T>(initialCapacity);
    }

    /**
     * Duplicates in r are dropped, keeping the first occurrence. A null collection gives an empty
     * set.
     */
    public ListSet(Collection<T> r) {
        super();
        m_set = new ArrayList<T>();
        if (r != null) {
            for (T t : r) {
                if (!m_set.contains(t)) {
                    m_set.add(t);
                }
            }

        }
    }

    public boolean retainAll(Collection<?> c) {
        return m_set.retainAll(c);
    }

    public boolean contains(Object o) {
        return m_set.contains(o);
    }

    public Object[] toArray() {
        return m_set.toArray();
    }

    public <E> E[] toArray(E[] a) {
        return m_set.toArray(a);
    }

    public Iterator<T> iterator() {
        return m_set.iterator();
    }

    public boolean removeAll(Collection<?> c) {
        return m_set.removeAll(c);
    }

    public boolean remove(Object o) {
        return m_set.remove(o);
    }

    public void clear() {
        m_set.clear();
    }

    public int hashCode() {
        return m_set.hashCode();
    }

    /**
     * Returns true if at least one element was new. Null input is treated as empty and returns
     * false.
     */
    public boolean addAll(Collection<? extends T> c) {
        boolean result = false;
        if (c != null) {
            for (T t : c) {
                if (!m_set.contains(t)) {
                    m_set.add(t);
                    result = true;
                }
            }
        }

        return result;
    }

    public int size() {
        return m_set.size();
    }

    public boolean containsAll(Collection<?> c) {
        return m_set.containsAll(c);
    }

    /**
     * Returns false and leaves the order unchanged when an equal element is already present; null
     * is allowed once.
     */
    public boolean add(T o) {

        boolean result = false;
        if (!m_set.contains(o)) {
            m_set.add(o);
            result = true;
        }

        return result;
    }

    /**
     * Delegates to List.equals, so this is true only for a List or ListSet with the same elements in
     * the same order, not for a Set with the same members.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ListSet) {
            return m_set.equals(((ListSet<?>) obj).m_set);
        }
        return m_set.equals(obj);
    }

    /**
     * Returns <tt>true</tt> if this List contains no elements.
     *
     * @return <tt>true</tt> if this List contains no elements.
     */
    public boolean isEmpty() {
        return m_set.isEmpty();
    }

    /**
     * Inserts the specified element at the specified position in this list,
     * unless the list already contains it.
     *
     * @param index    index at which the specified element is to be inserted.
     * @param element  element to be inserted.
     * @return <tt>true</tt> if the element was inserted.
     * @throws IndexOutOfBoundsException if the index is out of range
     *		   (<tt>index &lt; 0 || index &gt; size()</tt>).
     */
    public boolean add(int index, T element) {
        boolean result = false;
        if (!m_set.contains(element)) {
            m_set.add(index, element);
            result = true;
        }
        return result;
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.

     * @throws    IndexOutOfBoundsException if the index is out of range
     *		  (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    public T get(int index) {
        return m_set.get(index);
    }

    /**
     * Removes the element at the specified position in this list.  Shifts any
     * subsequent elements to the left (subtracts one from their indices).
     *
     * @param index the index of the element to removed.
     * @return the element that was removed from the list.
     * @throws    IndexOutOfBoundsException if the index is out of range (index
     *		  &lt; 0 || index &gt;= size()).
     */
    public Object remove(int index) {
         return m_set.remove(index);
    }

    /**
     * Returns the index in this List of the first occurrence of the specified
     * element, or -1 if the List does not contain this element.
     *
     * @param o object to search for.
     * @return the index in this List of the first occurrence of the specified
     * element, or -1 if the List does not contain this element.
     */
    public int indexOf(Object o) {
        return m_set.indexOf(o);
    }


    /**
     * Creates and returns a copy of this object, with a copy of the backing list.
     */
    public Object clone() throws CloneNotSupportedException {
        ListSet t = (ListSet)super.clone();
        if (m_set != null && m_set instanceof Cloneable) {
            t.m_set = (List)(((ArrayList)m_set).clone());
        }
        return t;
    }



}
