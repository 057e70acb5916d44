/*
 * Returns the cosine of a numeric argument taken in radians, and ERROR_NAME for a missing or
 * non-numeric argument.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class COS extends AbstractFunction {
    public COS() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = objs[0];
            // Math.cos works in radians, so an argument of 0 returns 1.
            return value instanceof Number ? FunctionHelper.asNumber(Math.cos(((Number) value).doubleValue())) : Primitive.ERROR_NAME;
        }
    }

    public Function.Type getType() {
        return MATH;
    }
}
