/*
 * Stores row heights or column widths as long FU values taken from UNIT.toFU, growing on demand.
 * Positions never set hold the default unit's FU value. size is the highest index set plus one,
 * and elementInts has package access for readers in this package.
 */
package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 行高或列宽列表, 值以FU保存; 没有设置过的位置取默认值
 */
public class DynamicUnitList implements Serializable, Cloneable {

    private static final long serialVersionUID = -6239386342349862497L;

    private UNIT defaultUnit;

    /**
     * 各位置的FU值, 只有前size个有效
     */
    long[] elementInts = new long[0];

    private int size = 0;

    public DynamicUnitList(UNIT defaultUnit) {
        this.defaultUnit = defaultUnit;
    }

    public UNIT getDefaultUnit() {
        return defaultUnit;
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
     * 设置值, 中间未设置的位置填默认值
     *
     * @param index 位置, 负数忽略
     * @param unit  值
     */
    public void set(int index, UNIT unit) {
        // A null unit is ignored just like a negative index, so a null is never converted.
        if (index < 0 || unit == null) {
            return;
        }
        if (index >= elementInts.length) {
            int oldLength = elementInts.length;
            elementInts = Arrays.copyOf(elementInts, Math.max(index + 1, oldLength * 2));
            // New slots take the default's FU value, so gaps before the set index read as the
            // default size.
            Arrays.fill(elementInts, oldLength, elementInts.length, defaultUnit.toFU());
        }
        elementInts[index] = unit.toFU();
        if (index >= size) {
            size = index + 1;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        // The array is copied, so later calls to set on either list do not affect the other.
        cloned.elementInts = elementInts.clone();
        return cloned;
    }
}
