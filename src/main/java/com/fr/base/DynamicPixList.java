/*
 * Holds running totals of a DynamicUnitList's values so that single row heights or column widths,
 * and spans between positions, can be turned into pixel counts at a given resolution. Positions
 * past the end of the list are treated as repeating the list's default unit.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;

import java.io.Serializable;

/**
 * 行高列宽动态列表
 */
public class DynamicPixList implements Serializable {
    private long elements[]; // 对应的数值

    private long defaultValue;

    private int size = 0 ;     // 列表中元素的个数

    public DynamicPixList(DynamicUnitList list) {
        // elements[0] is 0 and elements[i+1] holds the sum of the first i+1 list values, so a list
        // of 3 and 5 gives [0, 3, 8].
        this.elements = new long[list.size() + 1];
        this.size = list.size();
        long retval = 0;

        int i = 0;
        for (; i < this.size; i++) {
            retval += list.elementInts[i];
            if (this.elements.length > i + 1) {
                this.elements[i + 1] = retval;
            }
        }
        this.defaultValue = list.getDefaultUnit().toFU();
    }



    // 超出列表范围的位置按默认值计算
    public int get(int idx, int resolution) {
        if (idx < 0) {
            return 0;
        }
        if (idx >= size) {
            // The size of position idx is the difference of two running totals, each passed
            // through FU.toPixI, so rounding does not pile up. Past the end, the totals grow by
            // defaultValue per position.
            return FU.toPixI(elements[size] + (idx - size + 1) * defaultValue, resolution) - FU.toPixI(elements[size] + (idx - size) * defaultValue, resolution);
        }
        return FU.toPixI(elements[idx + 1], resolution) - FU.toPixI(elements[idx], resolution);
    }



    public long getElement(int i) {
        // Returns the running total before position i, valid for 0 through size; any other i gives
        // 0.
        if (i < 0 || i > size) {
            return 0L;
        } else {
            return this.elements[i];
        }
    }

    public int getElementSize() {
        return elements != null ? elements.length : 0;
    }

    // 从0到h2的像素值
    public int getRangeValueFromZero(int h2, int resolution) {
        return getRangeValue(0, h2, resolution);
    }

    public int getRangeValue(int h1, int h2, int resolution) {

        // Negative positions clamp to 0 and the bounds are put in order. The sign is restored at
        // the end, so getRangeValue(5, 2, r) is the negation of getRangeValue(2, 5, r).
        int h11 = Math.max(0, h1);
        int h22 = Math.max(0, h2);

        int f11 = Math.min(h11, h22);
        int f22 = Math.max(h11, h22);

	    int result = 0;

        if (f11 >= size) {
            result = FU.toPixI(elements[size] + (f22 - size) * defaultValue, resolution) - FU.toPixI(elements[size] + (f11 - size) * defaultValue, resolution);
        } else {
            long min = this.elements[f11];
            long max = f22 > size ? elements[size] + (f22 - size) * defaultValue : this.elements[f22];
            result =  FU.toPixI(max, resolution) - FU.toPixI(min, resolution);
        }

        return h11 <= h22 ? result : -result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DynamicPixList &&
                ComparatorUtils.equals(this.elements, ((DynamicPixList)obj).elements) &&
                this.defaultValue == ((DynamicPixList)obj).defaultValue &&
                this.size == ((DynamicPixList)obj).size;
    }

}
