package com.fr.stable;

import java.util.Arrays;
import java.util.Objects;

/**
 * 写 equals, hashCode, compareTo, toString 时的辅助方法; 数组按内容处理
 */
public class AssistUtils {

    private AssistUtils() {
    }

    /**
     * 两个对象是否相等, null与null相等, 数组(含多维数组)按内容比较
     *
     * @param o1 对象1
     * @param o2 对象2
     * @return 相等返回true
     */
    public static boolean equals(Object o1, Object o2) {
        // Two nulls are equal. Arrays are compared element by element, nested arrays included.
        // Arrays of different types, such as int[] and Integer[], are never equal.
        return Objects.deepEquals(o1, o2);
    }

    /**
     * 多个对象合起来的哈希值, 数组按内容计算
     *
     * @param values 对象
     * @return 哈希值
     */
    public static int hashCode(Object... values) {
        // Order matters, because values is hashed as one array. An array argument contributes
        // through its content, not its identity.
        return Arrays.deepHashCode(values);
    }

    /**
     * 比较两个整数
     *
     * @return x小于y时为负数, 相等为0, 否则为正数
     */
    public static int compare(long x, long y) {
        return Long.compare(x, y);
    }

    /**
     * 对象的文本, null为"null", 数组按内容输出, 如 "[a, b]"
     *
     * @param o 对象
     * @return 文本
     */
    public static String toString(Object o) {
        if (o instanceof Object[]) {
            return Arrays.deepToString((Object[]) o);
        }
        if (o != null && o.getClass().isArray()) {
            // A primitive array is not an Object[], so it is wrapped to get content output and the
            // outer brackets are cut off: int[]{1, 2} gives "[[1, 2]]" and then "[1, 2]".
            String text = Arrays.deepToString(new Object[]{o});
            return text.substring(1, text.length() - 1);
        }
        return String.valueOf(o);
    }

    /**
     * 检查对象不为null
     *
     * @param o 对象
     * @return 对象本身
     * @throws NullPointerException 对象为null
     */
    public static <T> T requireNonNull(T o) {
        return Objects.requireNonNull(o);
    }
}
