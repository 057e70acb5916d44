/*
 * Sums the squares of all arguments, descending into arrays, and returns the total through
 * FunctionHelper.asNumber. Null arguments are skipped, and a call with no arguments returns 0.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

public class SUMSQ extends AbstractFunction
{

    /**
     * 执行接口方法
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {
        // Accumulates in a double, so unlike SUM the total is rounded for large or many-digit
        // inputs.
        double num = 0;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] != null) {
                num += parseSQObject(vals[i]);
            }
        }

        return FunctionHelper.asNumber(num);
    }

    private double parseSQObject(Object value) {
        // Numbers and numeric strings are squared: "3" adds 9. Booleans add 1 or 0, their own
        // squares.
        if (value instanceof Number) {
            // Squares the value, so -3 adds 9.
            return ((Number) value).doubleValue() * ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean)value)?1:0;
        }

        // Array elements are squared recursively. Null elements are skipped.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            double result = 0;
            int len = array.length();
            for (int i = 0; i < len; i++) {
                if (array.elementAt(i) != null) {
                    result += parseSQObject(array.elementAt(i));
                }
            }
            return result;
        }

        // Any other value is parsed from its string form, which Double.parseDouble trims, so " 3 "
        // adds 9. Text that does not parse adds 0.
        try {
            double number = Double.parseDouble(value.toString());
            return number * number;
        } catch (NumberFormatException e) {
            //ignore
        }
        return 0;
    }

    @Override
    public Type getType() {
        return Function.MATH;
    }
}
