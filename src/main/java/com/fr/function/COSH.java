/*
 * Returns the hyperbolic cosine of a numeric argument, and ERROR_NAME for a missing or non-numeric
 * argument.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class COSH extends AbstractFunction {
    public COSH() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = objs[0];
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                // The constant is e, so this computes (e^-d + e^d)/2. For d = 0 both terms are 1
                // and the result is 1.
                return FunctionHelper.asNumber((Math.pow(2.718281828459045D, -d) + Math.pow(2.718281828459045D, d)) / 2.0D);
            } else {
                return Primitive.ERROR_NAME;
            }
        }
    }

    public Function.Type getType() {
        return MATH;
    }
}
