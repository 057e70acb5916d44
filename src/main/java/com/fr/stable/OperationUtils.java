/*
 * Holds a shared constant for formula operations; the class cannot be instantiated.
 */
package com.fr.stable;

/**
 * 公式运算中用到的常量
 */
public class OperationUtils {

    /**
     * 正无穷, 如除数为0时的结果
     */
    public static final Double POSITIVE_INFINITY = Double.POSITIVE_INFINITY;

    private OperationUtils() {
    }
}
