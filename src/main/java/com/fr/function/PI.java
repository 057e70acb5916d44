/*
 * Returns pi as a Double when there are no arguments, or pi times the argument when exactly one
 * Integer is given. Anything else gives the value error marker.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 圆周率函数
 */
public class PI extends AbstractFunction {
    /**
     * 函数的实现
     *
     * @param args 参数列表
     * @return 函数值
     */
    public Object run(Object args[]) {
        int len = args.length;
        if (len == 0) {
            return new Double(Math.PI);
        }
        if (len == 1) {
            Object m = args[0];
            // Only Integer instances qualify: 2 gives 6.283185307179586, while a Long or a Double
            // such as 2.0 falls through to the error marker.
            if (m instanceof Integer) {
                return new Double(((Integer) m).intValue() * Math.PI);
            }
        }
        return Primitive.ERROR_VALUE;
    }

    public Type getType() {
        return MATH;
    }
}
