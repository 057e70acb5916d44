/*
 * Normalises numeric results of formula functions. Whole values come back as Integer when they fit
 * in an int and as Long otherwise; other doubles are rounded to 15 significant digits to hide
 * binary noise. asNumber(double) corrects the value, then delegates to asNumberSimply, which
 * passes whole values to asNumber(long). roundUpOrDown parses its arguments, rounds with
 * BigDecimal and ends in asNumber(double).
 */
package com.fr.general.script;

import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 公式函数的数值结果处理
 */
public class FunctionHelper {

    /**
     * double运算的结果按15位有效数字修正, 去掉0.1+0.2这类二进制误差
     */
    private static final int SIGNIFICANT_DIGITS = 15;

    private FunctionHelper() {
    }

    /**
     * 整数值返回Integer(超出int范围时为Long), 其它返回按15位有效数字修正后的Double
     *
     * @param value 数值
     * @return 数字
     */
    public static Number asNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            // NaN and infinities are returned as Double, since new BigDecimal would throw on them.
            return value;
        }
        // new BigDecimal(double) takes the exact binary value, for example
        // 0.3000000000000000444... for 0.1+0.2; rounding that to 15 digits gives 0.3.
        double corrected = new BigDecimal(value).round(new java.math.MathContext(SIGNIFICANT_DIGITS)).doubleValue();
        return asNumberSimply(corrected);
    }

    /**
     * 同asNumber(double)
     *
     * @param value 数值
     * @return 数字
     */
    public static Number asNumber(float value) {
        // Going through Float.toString uses the float's shortest decimal form, so 0.1f becomes 0.1
        // rather than 0.10000000149011612.
        return asNumber(Double.parseDouble(Float.toString(value)));
    }

    /**
     * int范围内返回Integer, 否则返回Long
     *
     * @param value 数值
     * @return 数字
     */
    public static Number asNumber(long value) {
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return (int) value;
        }
        return value;
    }

    /**
     * 整数值返回Integer或Long, 其它原样返回Double, 不做修正
     *
     * @param value 数值
     * @return 数字
     */
    public static Number asNumberSimply(double value) {
        // A whole value such as 3.0 gives Integer 3, and 1e10 gives Long 10000000000.
        if (!Double.isNaN(value) && !Double.isInfinite(value) && value == Math.rint(value)
                && value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
            return asNumber((long) value);
        }
        return value;
    }

    /**
     * ROUNDUP/ROUNDDOWN: 按位数向远离0或向0舍入
     *
     * @param args 数值与位数, 位数省略时为0, 可为负
     * @param up   true时向远离0舍入, false时向0舍入
     * @return 舍入后的数值; 没有参数时为Primitive.ERROR_NAME, 不是数字时为Primitive.ERROR_VALUE
     */
    public static Object roundUpOrDown(Object[] args, boolean up) {
        if (args == null || args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Number number = GeneralUtils.objectToNumber(args[0], true);
        if (number == null) {
            return Primitive.ERROR_VALUE;
        }
        // A missing digit count means 0; a negative count rounds to the left of the point, e.g.
        // ROUNDUP(1234, -2) gives 1300.
        int digits = args.length > 1 ? GeneralUtils.objectToNumber(args[1], false).intValue() : 0;
        double value = number.doubleValue();
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return number;
        }
        // String.valueOf keeps the shortest decimal form, so ROUNDUP(2.675, 2) works on 2.675
        // exactly and gives 2.68.
        BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(String.valueOf(value));
        BigDecimal rounded = decimal.setScale(digits, up ? RoundingMode.UP : RoundingMode.DOWN);
        return asNumber(rounded.doubleValue());
    }
}
