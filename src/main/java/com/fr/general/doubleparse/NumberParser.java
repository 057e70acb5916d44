/*
 * Parses a decimal string in Java literal form into a double without throwing, and gives the
 * shared EMPTY instance (value NaN) for null, blank or malformed text. readJavaFormatString trims
 * the text and drops one trailing type suffix. It then checks the shape with isJavaDecimal and
 * only after that converts through BigDecimal.
 */
package com.fr.general.doubleparse;

import java.math.BigDecimal;

/**
 * 按Java数字写法解析十进制字符串(可带符号, 小数点, 指数, 结尾的d/f), 不抛异常.
 * 解析失败返回EMPTY.
 */
public final class NumberParser {

    /**
     * 不是数字
     */
    public static final NumberParser EMPTY = new NumberParser(Double.NaN);

    private final double value;

    private NumberParser(double value) {
        this.value = value;
    }

    /**
     * 解析字符串
     *
     * @param text 字符串
     * @return 解析结果, 不是Java写法的数字时为EMPTY
     */
    public static NumberParser readJavaFormatString(String text) {
        if (text == null) {
            return EMPTY;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return EMPTY;
        }
        // Only one suffix is removed: "1.5d" parses to 1.5, while "1.5dd" keeps a "d" and fails
        // the shape check.
        char last = s.charAt(s.length() - 1);
        if (last == 'd' || last == 'D' || last == 'f' || last == 'F') {
            s = s.substring(0, s.length() - 1);
        }
        if (!isJavaDecimal(s)) {
            return EMPTY;
        }
        try {
            // Values beyond the double range become infinity here; an exponent too large for
            // BigDecimal throws NumberFormatException, which maps to EMPTY.
            return new NumberParser(new BigDecimal(s).doubleValue());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    /**
     * 只接受 [+-]数字[.数字][(e|E)[+-]数字], 排除Infinity, NaN与十六进制写法
     */
    private static boolean isJavaDecimal(String s) {
        int i = 0;
        int n = s.length();
        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            i++;
        }
        // Digits before and after the point are counted together, so ".5" and "5." pass while a
        // lone "." or "+" fails.
        int digits = 0;
        while (i < n && Character.isDigit(s.charAt(i))) {
            i++;
            digits++;
        }
        if (i < n && s.charAt(i) == '.') {
            i++;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
                digits++;
            }
        }
        if (digits == 0) {
            return false;
        }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                i++;
            }
            int expDigits = 0;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
                expDigits++;
            }
            // An exponent marker needs at least one digit, so "1e" and "1e+" are rejected.
            if (expDigits == 0) {
                return false;
            }
        }
        // Any leftover character, such as a second point or inner whitespace, makes the text
        // invalid.
        return i == n;
    }

    /**
     * 解析得到的值
     *
     * @return double值, EMPTY为NaN
     */
    public double doubleValue() {
        return value;
    }
}
