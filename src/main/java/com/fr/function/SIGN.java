/*
 * Returns the sign of the first numeric argument as an Integer: 1 for positive, -1 for negative, 0
 * for zero. Non-numeric arguments are skipped, so SIGN("x", -3.5, 2) returns -1 from -3.5. No
 * arguments gives ERROR_NAME, and no numeric argument gives 0.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.AssistUtils;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 返回一个整型，说明数字符号的 SGN 函数语法 SGN(number) 参数 number 为任何实数； 结果：：如果numbe为正数，函数值为1；如为负，函数值为－1；如果number为零，函数值为0
 * */
public class SIGN extends AbstractFunction {

    /**
     * 返回1个整形
     */
    public Object run(Object[] vals) {
        Object retval = null;

        if (vals.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            for (int i = 0; i < vals.length; i++) {
                Object val = vals[i];
                // A number that passes none of the three tests below falls through, and the loop
                // moves on to later arguments.
                if (val instanceof Number) {
                    double value = ((Number) val).doubleValue();
                    if (value > 0) {
                        return new Integer(1);
                    } else if (value < 0) {
                        return new Integer(-1);
                    } else if (AssistUtils.equals(value, 0.0)) {
                        return new Integer(0);
                    }
                }
            }
            return new Integer(0);
        }
    }

    public Type getType() {
        return Function.MATH;
    }

}
