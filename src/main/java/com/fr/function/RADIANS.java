/*
 * Converts a numeric angle in degrees to radians with Math.toRadians, e.g. 180 gives
 * 3.141592653589793, and returns it through FunctionHelper.asNumber. A missing or non-numeric
 * argument gives the name error marker.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 公式函数
 */
public class RADIANS extends AbstractFunction {

    /**
     * 函数的实现
     * 
     * @param args 参数列表
     * @return 函数的结果
     */
    @Override
    public Object run(Object args[]) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object value = args[0];
        if (value instanceof Number) {
            return FunctionHelper.asNumber(Math.toRadians(((Number) value).doubleValue()));
        }
        return Primitive.ERROR_NAME;
    }

    /**
     * 函数的类别
     * 
     * @return 函数的类别
     */
    @Override
    public Type getType() {
        return Function.MATH;
    }
}
