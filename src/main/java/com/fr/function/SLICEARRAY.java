/*
 * Returns a new FArray holding a slice of the first argument, from a 1-based inclusive start index
 * to an optional 1-based inclusive end index. run checks the argument count and types, then
 * delegates to partArray, whose two-argument form slices to the end of the array. Wrong counts, a
 * non-FArray first argument or non-Integer indices give ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class SLICEARRAY extends AbstractCellFunction {

    public Object run(Object[] vals) {
        if(vals.length >= 2 && vals.length <= 3) {
            Object obj = vals[0];
            if (obj instanceof FArray) {
                FArray array = (FArray)obj;
                Object from = vals[1];
                int fromIndex = 0;
                int toIndex = 0;
                // Only Integer instances pass; a Long or Double index, even a whole one, yields
                // ERROR_VALUE.
                if (from instanceof Integer) {
                    fromIndex = Integer.parseInt(from.toString());
                } else {
                    return Primitive.ERROR_VALUE;
                }

                if (vals.length == 2) {
                    return this.partArray(array, fromIndex);
                } else {
                    Object to = vals[2];
                    if (to instanceof Integer) {
                        toIndex = Integer.parseInt(to.toString());
                    } else {
                        return Primitive.ERROR_VALUE;
                    }
                    return this.partArray(array, fromIndex, toIndex);
                }

            } else {
                return Primitive.ERROR_VALUE;
            }
        } else {
            return Primitive.ERROR_VALUE;
        }
    }

    private FArray partArray(FArray array, int from) {
        return this.partArray(array, from, array.length());
    }

    /**
     * Clamps from up to 1 and to down to the array length, then copies elements from..to. For
     * [a,b,c,d], (2,3) gives [b,c], (0,10) gives all four, and a from greater than to gives an
     * empty array.
     */
    private FArray partArray(FArray array, int from, int to) {
        FArray array2 = new FArray();
        if (from < 1) {
            from = 1;
        }

        if (to > array.length()) {
            to = array.length();
        }

        for (int i = from; i <= to; ++i) {
            array2.add(array.elementAt(i - 1));
        }

        return array2;
    }

    public Type getType() {
        return Function.ARRAY;
    }
}
