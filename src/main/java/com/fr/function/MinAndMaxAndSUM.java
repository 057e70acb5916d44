/*
 * Turns each argument into a double for the inherited summary, including nested arrays; array
 * elements are folded with operation, so a whole array counts as one value.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.stable.Primitive;

/**
 * 对所有数值(含数组中的)做累积运算的函数, 如MIN, MAX.
 * 数组先在内部累积成一个值; 不是数字的参数忽略; 没有任何数值时结果为0.
 */
public abstract class MinAndMaxAndSUM extends SummaryFunction {

    @Override
    protected Double parseObject(Object obj) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            // result stays null until a numeric element turns up, so an array with no numbers adds
            // nothing rather than a zero; for MIN, {1, {3, 2}} gives 2 for the inner array, then
            // 1.
            Double result = null;
            for (int i = 0; i < array.length(); i++) {
                Double value = parseObject(array.elementAt(i));
                if (value != null) {
                    result = result == null ? value : operation(result, value);
                }
            }
            return result;
        }
        // Null and error values are dropped before number conversion, and booleans count as 1 or
        // 0.
        if (obj == null || obj instanceof Primitive) {
            return null;
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj ? 1.0D : 0.0D;
        }
        Number number = Utils.objectToNumber(obj, true);
        return number == null ? null : number.doubleValue();
    }

    @Override
    protected double finalVal() {
        return 0.0D;
    }
}
