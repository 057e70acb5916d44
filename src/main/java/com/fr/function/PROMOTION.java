/*
 * Computes the relative change from the first value to the second as (high - low) / |low|,
 * returning the infinity marker when the first value is zero. Fewer than two arguments give the
 * name error marker.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.OperationUtils;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 环比函数
 */
public class PROMOTION extends AbstractFunction {
    /**
     * 仿FUNCTION的实现
     *
     * @param args 参数列表
     * @return 函数值
     */
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        double low = Utils.objectToNumber(args[0], false).doubleValue();
        double high = Utils.objectToNumber(args[1], false).doubleValue();

        if (low > 0) {
            return new Double((high - low) / low);
        }
        // Negating keeps growth positive for a negative base: low -4, high -2 gives -(2) / -4 =
        // 0.5.
        if (low < 0) {
            return new Double(-(high - low) / low);
        }
        return OperationUtils.POSITIVE_INFINITY;
    }

    /**
     * 函数的类别
     *
     * @return 函数的类别
     */
    public Type getType() {
        return MATH;
    }
}
