/*
 * Holds a single static check for whether a double has no fractional part.
 */
package com.fr.stable.collections.utils;

/**
 * 数值相关的小工具
 */
public class MathUtils {

    private MathUtils() {
    }

    /**
     * 是否为整数值（没有小数部分的有限数）
     *
     * @param value 数值
     * @return 例如3.0返回true，3.5、NaN和无穷大返回false
     */
    public static boolean isPureInteger(double value) {
        // rint changes 3.5 to 4.0 and leaves only whole values as they are; infinities also pass
        // through rint unchanged, hence the explicit checks.
        return !Double.isNaN(value) && !Double.isInfinite(value) && value == Math.rint(value);
    }
}
