/*
 * Character tests based on Unicode blocks: one for Han ideographs, a wider one that adds Chinese
 * punctuation and full-width forms, and string-level all/any checks built on the ideograph test.
 */
package com.fr.stable.pinyin;

/**
 * 判断汉字的工具
 */
public class ChineseHelper {

    private ChineseHelper() {
    }

    /**
     * 是否是汉字（CJK统一表意文字及其扩展A、兼容表意文字）
     *
     * @param c 字符
     * @return 是汉字时返回true
     */
    public static boolean isChinese(char c) {
        // Works on a single UTF-16 char, so ideographs outside the Basic Multilingual Plane, which
        // are stored as surrogate pairs, never count as Chinese.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * 字符串是否全部由汉字组成
     *
     * @param str 字符串
     * @return 非空且每个字符都是汉字时返回true
     */
    public static boolean isChinese(String str) {
        // Null or empty input returns false, so an empty string is not treated as all-Chinese.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!isChinese(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否是中文字符，除汉字外还包括中文标点和全角字符
     *
     * @param c 字符
     * @return 是中文字符时返回true
     */
    public static boolean isChineseCharacter(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Reuses the ideograph test, then accepts three punctuation and width blocks; for example
        // the full-width comma and the ideographic full stop pass.
        return isChinese(c)
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * 字符串中是否含有汉字
     *
     * @param str 字符串
     * @return 至少含有一个汉字时返回true
     */
    public static boolean containChinese(String str) {
        // Stops at the first ideograph; null or empty input returns false.
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isChinese(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
