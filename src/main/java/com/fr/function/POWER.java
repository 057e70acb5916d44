/*
 * Raises the first argument to the power of the second with Math.pow on their double values, then
 * passes the result through FunctionHelper.asNumber. Fewer than two arguments give the name error
 * marker.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 幂函数
 */
public class POWER extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            return FunctionHelper.asNumber(Math.pow(Utils.objectToNumber(args[0], false).doubleValue(), Utils.objectToNumber(args[1], false).doubleValue()));
        }

    }

    @Override
    public Type getType() {
        return MATH;
    }
}
