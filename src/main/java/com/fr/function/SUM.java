/*
 * Adds its arguments with exact decimal arithmetic and returns a whole number when the sum has no
 * fraction. Integer, Long, Short and Byte values are summed in a long until the first value of
 * another type. That value seeds a BigDecimal with the running long, and the BigDecimal takes over
 * for the rest, with parseObject turning each value or array into a BigDecimal. Null arguments are
 * skipped, and subclasses choose the form of a fractional result through accurateValue.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.script.Function;

import java.math.BigDecimal;

// 1、实现 SUM(A,B)对A、B两个数求和
//
// 2、SUM 为位于大多数泛型位置的运算符（如最外层区域或数组）计算加法
public class SUM extends AbstractFunction {

    /**
     * 执行接口方法
     *
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {

        if (vals.length < 1) {
            return Primitive.ERROR_NAME;
        }

        //参数都是整型时num保持null,整型先用long累加
        BigDecimal num = null;
        long typeNum = 0;

        for (int i = 0; i < vals.length; i++) {
            if (vals[i] == null) {
                continue;
            }

            if (num == null) {
                if (vals[i] instanceof Integer || vals[i] instanceof Long
                        || vals[i] instanceof Short || vals[i] instanceof Byte) {
                    //使用Long装特定范围内的数,使精度变大
                    typeNum = typeNum + ((Number) vals[i]).longValue();
                } else {
                    // Once num is set, later integers also go through parseObject rather than the
                    // long.
                    num = (new BigDecimal(String.valueOf(typeNum))).add(parseObject(vals[i]));
                }
            } else {
                num = num.add(parseObject(vals[i]));
            }

        }

        // Only integral types were seen, so the long sum is returned directly.
        if (num == null) {
            return FunctionHelper.asNumber(typeNum);
        }

        //转成double,进行判断
        double d = num.doubleValue();
        // (int) d saturates, so a whole sum outside the int range also takes the accurateValue
        // path. For SUM(1, 2, 1.5, 3) the long reaches 3, then 1.5 makes num 4.5 and 3 makes it
        // 7.5; 7.5 differs from 7, so accurateValue gets it.
        if (d != (int) d) {
            return accurateValue(num, d);
        } else {
            return FunctionHelper.asNumber((long) d);
        }

    }

    /**
     * 结果不是整数时返回的值，默认为double
     */
    protected Object accurateValue(BigDecimal num, double d) {
        // A fractional sum is returned as the plain double by default.
        return d;
    }

    /**
     * 根据不同类型，转换成BigDecimal
     *
     * @param value
     */
    protected BigDecimal parseObject(Object value) {
        if (value instanceof Number) {
            return parseNumber(value);
        }

        // true counts as 1 and false as 0.
        if (value instanceof Boolean) {
            return new BigDecimal(((Boolean) value) ? "1" : "0");
        }

        // Nested arrays are summed with the same long-then-BigDecimal scheme as run.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            return parseFArray(array);
        }

        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }

        // Any other non-null value, such as a string, is parsed from its trimmed text, and text
        // that is not a number counts as 0.
        if (value != null) {
            return getBigDecimal(value);
        }

        return new BigDecimal("0");
    }

    /**
     * Mirrors the loop in run for one array and returns the total as a BigDecimal. Elements that
     * are themselves arrays recurse through parseObject.
     */
    private BigDecimal parseFArray(FArray array) {
        FArray array1 = array;
        BigDecimal num = null;
        long typeNum = 0;

        int len = array1.length();
        for (int i = 0; i < len; i++) {
            Object val = array1.elementAt(i);

            if (val == null) {
                continue;
            }

            if (num == null) {
                if (val instanceof Integer || val instanceof Long
                        || val instanceof Short || val instanceof Byte) {
                    typeNum = typeNum + ((Number) val).longValue();
                } else {
                    num = (new BigDecimal(String.valueOf(typeNum))).add(parseObject(val));
                }
            } else {
                num = num.add(parseObject(val));
            }
        }

        if (num == null) {
            return new BigDecimal(String.valueOf(typeNum));
        } else {
            return num;
        }
    }

    private BigDecimal parseNumber(Object value) {
        // Going through String.valueOf turns 0.1 into exactly 0.1 rather than the binary expansion
        // that new BigDecimal(double) would give.
        if (value instanceof Double) {
            try {
                return new BigDecimal(String.valueOf(value));
            } catch (Exception e) {
                //ignore
            }
        }
        // Other Number types are parsed from their string form, and zero is returned if that also
        // fails.
        String val = Utils.objectToString(value);
        try {
            return new BigDecimal(val);
        } catch (Exception e) {
        }
        return BigDecimal.ZERO;
    }

    /**
     * 检测各字符是否为数字，如果不是数字，返回 0；如果是数字时，则转换为 BigDecimal
     *
     * @param object 传入的对象
     * @return 返回检测处理的BigDecimal值
     */
    private BigDecimal getBigDecimal(Object object) {

        String string = object.toString().trim();

        if (StableUtils.isNumber(string)) {
            try {
                return new BigDecimal(string);
            } catch (Exception e) {
            }
        }
        return new BigDecimal("0");
    }

    @Override
    public Type getType() {
        return Function.MATH;
    }


}
