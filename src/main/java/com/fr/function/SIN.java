/*
 * Returns the sine, in radians, of the first numeric argument, skipping any non-numeric ones
 * before it; no arguments gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 正弦值函数,返回角度的正弦值. 1、实现 Math.sin(x) 其中x是以弧度为单位的一个角(math.PI)
 */
public class SIN extends AbstractFunction {

    /**
     * 返回第一个数字参数的正弦值
     */
    public Object run(Object[] vals) {
        // Stays 0 when no argument is a Number, so such a call returns 0 rather than an error.
        double retval = 0;

        if (vals.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            for (int i = 0; i < vals.length; i++) {
                Object val = vals[i];
                if (val instanceof Number) {
                    retval = Math.sin(((Number) val).doubleValue());
                    // Only the first Number counts: SIN("a", 0.5, 2) returns sin(0.5), about
                    // 0.479.
                    break;
                }
            }
            return FunctionHelper.asNumber(retval);
        }
    }

    public Type getType() {
        return Function.MATH;
    }

}
