/*
 * Adds like SUM, but a fractional sum that a double cannot represent exactly comes back as the
 * BigDecimal itself.
 */
package com.fr.function;

import java.math.BigDecimal;

/**
 * 加法函数，与SUM的不同点：精度更高，结果无法用double精确表示时返回BigDecimal
 */
public class SUMPRECISE extends SUM {

    @Override
    protected Object accurateValue(BigDecimal num, double d) {
        // compareTo ignores scale, so 7.50 and 7.5 count as equal and the double is returned.
        return (num.compareTo(BigDecimal.valueOf(d)) == 0) ? d : num;
    }
}
