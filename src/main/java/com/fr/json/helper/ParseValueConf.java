/*
 * Supplies the default rule for turning one unquoted token into a value. Keywords are checked
 * first, case-insensitively, then a number is attempted, and anything that fails both is kept as
 * the raw string.
 */
package com.fr.json.helper;

import com.fr.json.JSONObject;

/**
 * 解析JSON文本时把不带引号的值转成对象的方式, 可通过JSONConf替换
 */
public interface ParseValueConf {

    /**
     * 默认: true/false为布尔, null为JSONObject.NULL, 数字为Integer/Long/Double, 其余原样为字符串
     */
    ParseValueConf DEFAULT = new ParseValueConf() {
        @Override
        public Object parse(String s) {
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
            if ("null".equalsIgnoreCase(s)) {
                return JSONObject.NULL;
            }
            // charAt(0) relies on the non-empty precondition. Only tokens starting with a digit,
            // '.', '-' or '+' are tried as numbers, so "abc" goes straight to the string result.
            char b = s.charAt(0);
            if ((b >= '0' && b <= '9') || b == '.' || b == '-' || b == '+') {
                try {
                    // A dot or exponent selects Double, so "1e3" gives 1000.0. A non-finite result
                    // such as "1e999" is not returned and the token stays a string.
                    if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                        Double d = Double.valueOf(s);
                        if (!d.isInfinite() && !d.isNaN()) {
                            return d;
                        }
                    } else {
                        Long l = Long.valueOf(s);
                        // Values that fit in an int are narrowed: "42" gives Integer 42, while
                        // "3000000000" stays a Long because its int cast differs. Text too long
                        // for a Long throws and also ends as a string.
                        if (l.longValue() == l.intValue()) {
                            return Integer.valueOf(l.intValue());
                        }
                        return l;
                    }
                } catch (NumberFormatException ignore) {
                    // 不是数字, 按字符串处理
                }
            }
            return s;
        }
    };

    /**
     * 转换值
     *
     * @param s 不带引号的值的文本, 非空
     * @return 值
     */
    Object parse(String s);
}
