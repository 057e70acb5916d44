/*
 * Wraps a caller's list so that adds and sets through the wrapper never introduce a duplicate.
 * Duplicate checks use the wrapped list's contains and indexOf, which compare with equals. Reads
 * and removals pass straight through. Every change made through the wrapper is made to the wrapped
 * list itself.
 */
package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/**
 * 不含重复元素的列表: 加入已有的元素时什么也不做, 其余操作交给被包装的列表
 */
public class SetList<E> extends AbstractList<E> implements Serializable {

    private static final long serialVersionUID = -4185730286347210956L;

    private final List<E> list;

    private SetList(List<E> list) {
        this.list = list;
    }

    /**
     * 包装列表, 之后经由返回值加入的重复元素会被忽略; 列表中原有的重复元素保持不变
     *
     * @param list 被包装的列表
     * @return 不含重复元素的列表
     */
    public static <T> List<T> setList(List<T> list) {
        if (list == null) {
            throw new IllegalArgumentException("list should not be null");
        }
        return new SetList<T>(list);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean add(E e) {
        if (list.contains(e)) {
            return false;
        }
        return list.add(e);
    }

    @Override
    public void add(int index, E element) {
        // A duplicate is dropped silently, since this form of add cannot return a result.
        if (!list.contains(element)) {
            list.add(index, element);
        }
    }

    /**
     * 替换为已在别处存在的元素时不做替换, 返回原位置上的元素
     */
    @Override
    public E set(int index, E element) {
        // Setting an element at the slot it already holds is still allowed. For example, in [a,
        // b], set(0, b) changes nothing and returns a, while set(1, b) returns b.
        int exist = list.indexOf(element);
        if (exist >= 0 && exist != index) {
            return list.get(index);
        }
        return list.set(index, element);
    }

    @Override
    public E remove(int index) {
        return list.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public void clear() {
        list.clear();
    }
}
