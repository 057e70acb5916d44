package com.fr.stable;

import java.util.StringTokenizer;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 空字符串
     */
    public static final String EMPTY = "";

    /**
     * 空字符串, 同 {@link #EMPTY}
     */
    public static final String EMPTY_STRING = EMPTY;

    private static final String PLACEHOLDER = "{}";

    private StringUtils() {
    }

    /**
     * 是否为null或长度为0
     *
     * @param str 字符串
     * @return 为null或""时返回true
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否不为null且长度大于0
     *
     * @param str 字符串
     * @return 非空时返回true
     */
    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 是否为null, ""或只由空白字符组成
     *
     * @param str 字符串
     * @return 空白时返回true
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty sequence never enters the loop, so it counts as blank just like null.
        for (int i = 0, len = str.length(); i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否含有非空白字符
     *
     * @param str 字符串
     * @return 不是空白时返回true
     */
    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * 比较两个字符串, 两个null相等
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 相等返回true
     */
    public static boolean equals(String str1, String str2) {
        // Two nulls are equal; a null and a non-null string never are.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 忽略大小写比较两个字符串, 两个null相等
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 相等返回true
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * 是否包含子串, 任一为null时返回false
     *
     * @param str       字符串
     * @param searchStr 子串
     * @return 包含返回true
     */
    public static boolean contains(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        return str.contains(searchStr);
    }

    /**
     * 去掉首尾空白, null返回null
     *
     * @param str 字符串
     * @return 去掉首尾空白的字符串
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * 用分隔符连接数组, 例如 join(",", ["a", "b"]) 得 "a,b"; null元素按空字符串处理
     *
     * @param separator 分隔符
     * @param arr       数组
     * @return 连接后的字符串, 数组为null时返回""
     */
    public static String join(String separator, String[] arr) {
        if (arr == null) {
            return EMPTY;
        }
        // A null separator joins with nothing in between, e.g. join(null, ["a", "b"]) gives "ab".
        if (separator == null) {
            separator = EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null element adds no text but still gets a separator before it, e.g. join(",",
            // ["a", null, "b"]) gives "a,,b".
            if (arr[i] != null) {
                sb.append(arr[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 依次用参数替换模板中的"{}", 例如 messageFormat("a{}c", "b") 得 "abc"; 多余的"{}"原样保留
     *
     * @param pattern 模板
     * @param args    参数
     * @return 替换后的字符串
     */
    public static String messageFormat(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        // The initial size allows 16 chars per argument; the builder grows if arguments are
        // longer.
        StringBuilder sb = new StringBuilder(pattern.length() + 16 * args.length);
        int start = 0;
        for (Object arg : args) {
            int index = pattern.indexOf(PLACEHOLDER, start);
            // Any arguments beyond the number of placeholders are dropped.
            if (index < 0) {
                break;
            }
            // append(Object) writes "null" for a null argument.
            sb.append(pattern, start, index).append(arg);
            start = index + PLACEHOLDER.length();
        }
        // Copy the rest after the last used placeholder, including any unused "{}" as is.
        sb.append(pattern, start, pattern.length());
        return sb.toString();
    }

    /**
     * 保证字符串以指定前缀开头, 例如 perfectStart("abc", "x") 得 "xabc", perfectStart("xabc", "x") 得 "xabc"
     *
     * @param str    字符串
     * @param prefix 前缀
     * @return 以前缀开头的字符串
     */
    public static String perfectStart(String str, String prefix) {
        if (str == null) {
            // A null string yields the prefix itself, which may also be null.
            return prefix;
        }
        if (prefix == null || str.startsWith(prefix)) {
            return str;
        }
        return prefix + str;
    }

    /**
     * 去掉开头的指定字符串, 例如 cutStringStartWith(".cpt", ".") 得 "cpt"
     *
     * @param str   字符串
     * @param start 要去掉的开头
     * @return 去掉开头后的字符串
     */
    public static String cutStringStartWith(String str, String start) {
        // An empty start would always match, so str comes back unchanged.
        if (str == null || isEmpty(start)) {
            return str;
        }
        return str.startsWith(start) ? str.substring(start.length()) : str;
    }

    /**
     * 右边用空格补足到指定长度, 已够长时原样返回
     *
     * @param str  字符串
     * @param size 长度
     * @return 补足后的字符串
     */
    public static String rightPad(String str, int size) {
        if (str == null) {
            return null;
        }
        // When size does not exceed the length, pads is zero or negative, e.g. "abc" with size 2
        // is returned unchanged.
        int pads = size - str.length();
        if (pads <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(size).append(str);
        for (int i = 0; i < pads; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * 将多行文本按行分开, "\r\n"和"\r"都按换行处理; null按空文本处理
     *
     * @param text 文本
     * @return 逐行的StringTokenizer
     */
    public static StringTokenizer text2StringTokenizer(String text) {
        if (text == null) {
            text = EMPTY;
        }
        // "\r\n" must be replaced before a lone '\r', so that a CRLF becomes one "\n" rather than
        // two.
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        // StringTokenizer never returns empty tokens, so "a\n\nb" yields only "a" and "b".
        return new StringTokenizer(text, "\n");
    }
}
