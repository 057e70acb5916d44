/*
 * Swaps characters for vertical-writing counterparts when a style marks text as vertical, using a
 * lookup table built on first use from a properties resource. convertVerticalSymbol maps each
 * character through get, and characters without an entry stay as they are.
 */
package com.fr.report.fun.impl;

import com.fr.base.Style;
import com.fr.general.IOUtils;
import com.fr.stable.StringUtils;

import java.util.Iterator;
import java.util.Properties;

/**
 * 这个类用于做竖排符号转换
 */
public class SymbolConverter {
    private static volatile Character[] symbolMap = null;

    /**
     * Double-checked locking builds the table at most once; later calls just index it by character
     * code.
     */
    private static char get(char c) {
        if (symbolMap == null) {
            synchronized (SymbolConverter.class) {
                if (symbolMap == null) {
                    symbolMap = new Character[65535];
                    Properties prop = new Properties();
                    try {
                        // If the resource cannot be read, the table stays empty, so every
                        // character maps to itself.
                        prop.load(IOUtils.readResource("/com/fr/report/fun/impl/symbol.properties"));
                    } catch (Exception e) {
                        //symbol.properties文件读取失败.
                    }
                    Iterator iterator = prop.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = prop.getProperty(key);
                        // Only the first character of each key and value is used, e.g. key "ab"
                        // with value "xy" maps 'a' to 'x'.
                        symbolMap[key.charAt(0)] = value.charAt(0);
                    }
                }
            }
        }
        Character t = symbolMap[c];
        return t == null ? c : t.charValue();

    }

    public static String convertVerticalSymbol(Style style, String text) {
        if (invalidStyle(text, style)) {
            return text;
        }
        char[] result = text.toCharArray();

        for (int i = 0; i < result.length; i++) {
            result[i] = get(result[i]);
        }

        return new String(result);
    }

    protected static boolean invalidStyle(String text, Style style) {
        // Conversion applies only to vertical text (VERTICALTEXT) that is not empty.
        return StringUtils.isEmpty(text) || style == null || style.getVerticalText() != Style.VERTICALTEXT;
    }

}
