/*
 * Static array helpers: emptiness and length checks that accept null, list conversion, and thin
 * delegates to the bundled commons-lang3 ArrayUtils. The library's rules on null input and bounds
 * apply unchanged.
 */
package com.fr.stable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数组工具, 大部分交给 commons-lang3 的 ArrayUtils
 */
public class ArrayUtils {

    /**
     * Shared zero-length arrays. Having no elements, they cannot be changed by callers.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static final int[] EMPTY_INT_ARRAY = new int[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(byte[] array) {
        return !isEmpty(array);
    }

    /**
     * 数组的长度, 也可用于基本类型的数组
     *
     * @param array 数组
     * @return 长度, null为0
     * @throws IllegalArgumentException 参数不是数组
     */
    public static int getLength(Object array) {
        // Array.getLength also accepts primitive arrays, and it throws IllegalArgumentException
        // for a non-array.
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * 数组转为可修改的列表
     *
     * @param array 数组
     * @return 列表, 数组为null时为空列表
     */
    public static <T> List<T> toList(T[] array) {
        if (array == null) {
            // A new ArrayList rather than Arrays.asList, so callers may add and remove. A null
            // array gives an empty list, not null.
            return new ArrayList<T>();
        }
        List<T> list = new ArrayList<T>(array.length);
        Collections.addAll(list, array);
        return list;
    }

    /**
     * 连接两个数组, 结果的类型同第一个非null数组; 任一为null时返回另一个的副本
     */
    @SafeVarargs
    public static <T> T[] addAll(T[] array1, T... array2) {
        // If one array is null, the other is cloned. If both are null, the result is null.
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.addAll(array1, array2);
    }

    public static byte[] addAll(byte[] array1, byte... array2) {
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.addAll(array1, array2);
    }

    /**
     * 在数组末尾加一个元素, 得到新数组
     */
    public static <T> T[] add(T[] array, T element) {
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    /**
     * 从数组中去掉第一个等于element的元素, 得到新数组
     */
    public static <T> T[] removeElement(T[] array, Object element) {
        // If no element matches, a copy of the input is returned.
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.removeElement(array, element);
    }

    /**
     * 子数组, 包含start不包含end; 越界部分自动截去
     */
    public static <T> T[] subarray(T[] array, int start, int end) {
        // Bounds are clamped: a start below 0 becomes 0, and an end past the length becomes the
        // length. If start is not below end, the result is empty. For example, a length-3 array
        // with 1 and 10 gives elements 1 and 2.
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.subarray(array, start, end);
    }

    public static byte[] subarray(byte[] array, int start, int end) {
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.subarray(array, start, end);
    }

    public static boolean contains(Object[] array, Object element) {
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.contains(array, element);
    }

    /**
     * 两个数组长度是否相同, null当作长度0
     */
    public static boolean isSameLength(Object[] array1, Object[] array2) {
        // For example, null and a zero-length array count as the same length.
        return getLength(array1) == getLength(array2);
    }

    public static int[] toPrimitive(Integer[] array) {
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.toPrimitive(array);
    }

    public static Integer[] toObject(int[] array) {
        return com.fr.third.org.apache.commons.lang3.ArrayUtils.toObject(array);
    }
}
