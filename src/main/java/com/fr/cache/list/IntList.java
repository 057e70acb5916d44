/*
 * A growable list of primitive ints that keeps a backing array larger than the logical size.
 * Indexed access is checked against the size, not against the array length. Static helpers build
 * arithmetic ranges and sorted unions with duplicates removed, without touching their inputs.
 */
package com.fr.cache.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * int 列表
 * A growable list of primitive ints, without boxing.
 */
public class IntList implements Serializable, Cloneable {

    private static final long serialVersionUID = -4587256423681562237L;

    private static final int DEFAULT_CAPACITY = 10;

    /**
     * Only slots 0 to size-1 hold list values. Later slots are spare capacity and may keep stale
     * numbers after remove or clear.
     */
    private int[] data;

    private int size;

    public IntList() {
        this(DEFAULT_CAPACITY);
    }

    public IntList(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        this.data = new int[initialCapacity];
    }

    /**
     * @param n 个数
     * @return 0 到 n-1
     */
    public static int[] range(int n) {
        return range(0, n, 1);
    }

    /**
     * 从 start 开始按 step 递增（或递减）到 end 之前，如 range(2, 9, 3) 为 2,5,8
     *
     * @param start 起点，包含
     * @param end   终点，不包含
     * @param step  步长，不能为0
     * @return 数列
     */
    public static int[] range(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("step can't be zero");
        }
        // A step pointing away from end, or an equal start and end, gives an empty array instead
        // of looping.
        if ((step > 0 && start >= end) || (step < 0 && start <= end)) {
            return new int[0];
        }
        // The span is computed as a long, so end minus start cannot overflow int.
        long span = (long) end - start;
        // Division rounded up, away from zero. For range(5, 0, -2) the span is -5, adding step+1
        // gives -6, and -6 / -2 = 3 values: 5, 3 and 1.
        int count = (int) ((span + (step > 0 ? step - 1 : step + 1)) / step);
        int[] result = new int[count];
        int value = start;
        for (int i = 0; i < count; i++) {
            result[i] = value;
            value += step;
        }
        return result;
    }

    /**
     * 两个数组的并集，去重并从小到大排列，如 {1,2} 与 {4} 为 {1,2,4}
     */
    public static int[] unionArray(int[] a, int[] b) {
        if (a == null || a.length == 0) {
            // Both inputs empty or null give an empty array. A single usable array is still sorted
            // and has duplicates removed.
            return b == null ? new int[0] : distinctSorted(b);
        }
        if (b == null || b.length == 0) {
            return distinctSorted(a);
        }
        int[] all = new int[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return distinctSorted(all);
    }

    private static int[] distinctSorted(int[] values) {
        // Cloned so the caller's array is neither sorted nor overwritten.
        int[] sorted = values.clone();
        Arrays.sort(sorted);
        int length = 0;
        for (int i = 0; i < sorted.length; i++) {
            // Each value is kept only if it differs from the last value kept. For {3,1,3}, sorting
            // gives {1,3,3}, which compacts to {1,3}.
            if (i == 0 || sorted[i] != sorted[length - 1]) {
                sorted[length++] = sorted[i];
            }
        }
        return Arrays.copyOf(sorted, length);
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public void add(int index, int value) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        ensureCapacity(size + 1);
        // Moves the tail one slot right to open the index. An index equal to size appends.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public int set(int index, int value) {
        checkIndex(index);
        int old = data[index];
        data[index] = value;
        return old;
    }

    public int remove(int index) {
        checkIndex(index);
        int old = data[index];
        // Shifts the tail left over the removed slot. The old last slot is left as is but falls
        // outside the size.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        // Only resets the size, so the capacity stays allocated.
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    public void ensureCapacity(int minCapacity) {
        if (minCapacity > data.length) {
            // Grows to about one and a half times the capacity plus one. A capacity of 10 becomes
            // 16, and the +1 lets a list created with capacity 0 grow to 1.
            int newCapacity = Math.max(minCapacity, data.length + (data.length >> 1) + 1);
            data = Arrays.copyOf(data, newCapacity);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        IntList list = (IntList) super.clone();
        // The array is copied, so changes to the clone do not reach the original.
        list.data = Arrays.copyOf(data, data.length);
        return list;
    }

    @Override
    public String toString() {
        // Prints only the live elements, not the spare capacity.
        return Arrays.toString(toArray());
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }
}
