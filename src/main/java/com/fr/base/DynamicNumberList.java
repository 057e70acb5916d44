/*
 * Keeps a growable list of ints in which every unset position reads as the default value. get
 * never fails for any index. set grows the backing array and fills the new slots with the default,
 * and size tracks the highest index set plus one.
 */
package com.fr.base;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 整数列表, 没有设置过的位置取默认值, 设置时自动扩展
 */
public class DynamicNumberList implements Serializable, Cloneable {

    private static final long serialVersionUID = 4328711785470375391L;

    private int defaultValue;
    private int[] elements = new int[0];
    private int size = 0;

    public DynamicNumberList(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * 设置过的最大位置加1
     *
     * @return 个数
     */
    public int size() {
        return size;
    }

    /**
     * 取值, 超出范围或未设置时为默认值
     *
     * @param index 位置
     * @return 值
     */
    public int get(int index) {
        // Negative indexes and indexes at or past size read as the default, and so does a slot
        // below size that was only filled during growth.
        if (index < 0 || index >= size) {
            return defaultValue;
        }
        return elements[index];
    }

    /**
     * 设置值, 中间未设置的位置填默认值
     *
     * @param index 位置, 负数忽略
     * @param value 值
     */
    public void set(int index, int value) {
        if (index < 0) {
            return;
        }
        if (index >= elements.length) {
            int oldLength = elements.length;
            // Growth doubles the array or jumps straight to index+1, whichever is larger. For
            // example, length 4 with set(10) gives max(11, 8) = 11, and an empty list with set(3)
            // gives max(4, 0) = 4.
            elements = Arrays.copyOf(elements, Math.max(index + 1, oldLength * 2));
            // Slots between size and the new index must hold the default, or get would return 0
            // for positions that were never set.
            Arrays.fill(elements, oldLength, elements.length, defaultValue);
        }
        elements[index] = value;
        if (index >= size) {
            size = index + 1;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicNumberList cloned = (DynamicNumberList) super.clone();
        // The array is copied, so setting values on the clone leaves the original unchanged.
        cloned.elements = elements.clone();
        return cloned;
    }
}
