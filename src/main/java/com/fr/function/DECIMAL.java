/*
 * Converts the first argument to a number and returns it as a BigDecimal. BigDecimal.valueOf
 * builds it from the double's Double.toString text, so 0.1 stays 0.1. No argument gives
 * ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.math.BigDecimal;

public class DECIMAL extends AbstractFunction {
    public DECIMAL() {
    }

    public Object run(Object[] objs) {
        return objs.length < 1 ? Primitive.ERROR_NAME : BigDecimal.valueOf(Utils.objectToNumber(objs[0], false).doubleValue());
    }

    public Function.Type getType() {
        return MATH;
    }
}
