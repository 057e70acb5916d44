/*
 * Static helpers shared by the JSON classes. They convert between Date and ISO-8601 instant text,
 * wrap raw Map and List values on read, quote strings for JSON or script output, and reject
 * non-finite numbers before they are stored.
 */
package com.fr.json.revise;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * JSON值的辅助方法: 时间与文本互转、取值包装、字符串加引号、数字检查
 */
public class EmbedJsonUtils {

    private EmbedJsonUtils() {
    }

    /**
     * 时间转成ISO-8601的instant文本
     *
     * @param date 时间
     * @return 文本
     */
    public static String from(Date date) {
        // java.sql.Date and java.sql.Time throw from toInstant, so their millisecond value is
        // converted directly. Epoch millis 0 therefore formats as 1970-01-01T00:00:00Z.
        return DateTimeFormatter.ISO_INSTANT.format(date instanceof java.sql.Date || date instanceof java.sql.Time
                ? Instant.ofEpochMilli(date.getTime()) : date.toInstant());
    }

    /**
     * ISO-8601的instant文本转成时间
     *
     * @param value 文本
     * @return 时间
     * @throws JSONException 格式不对
     */
    public static Date to(String value) {
        try {
            // Only the ISO_INSTANT form with a trailing Z is accepted. A parse failure is rethrown
            // as JSONException carrying the offending text.
            return Date.from(Instant.parse(value));
        } catch (DateTimeParseException e) {
            throw new JSONException("Illegal instant: " + value, e);
        }
    }

    /**
     * 读取时的值: Map包装成JSONObject, List包装成JSONArray, 其余原样
     *
     * @param o 存放的值
     * @return 值
     */
    public static Object getValue(Object o) {
        // Each call builds a new wrapper, so a stored raw Map or List is read back as JSONObject
        // or JSONArray.
        if (o instanceof Map) {
            return new JSONObject((Map) o);
        }
        if (o instanceof List) {
            return new JSONArray((List) o);
        }
        return o;
    }

    /**
     * 字符串加引号并转义, 可以放入JSON或JavaScript代码中
     *
     * @param string 字符串
     * @return 带引号的字符串, null时为""
     */
    public static String quote(String string) {
        // Null and empty input both give a pair of quotes with nothing between them.
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        char b;
        char c = 0;
        int len = string.length();
        StringBuilder sb = new StringBuilder(len + 4);
        sb.append('"');
        for (int i = 0; i < len; i += 1) {
            // b keeps the previous character so that a '/' after '<' is escaped, turning "</" into
            // "<\/".
            b = c;
            c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '/':
                    // 避免在html中出现"</"
                    if (b == '<') {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
                        // The "000" prefix and the last-four substring pad the hex to four digits:
                        // char 0x1 gives "0001", and char 0x2028 gives "2028".
                        String t = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * 检查数字是否可以写入JSON, 非数字和无穷大不可以
     *
     * @param o 值
     * @throws JSONException 不可写入
     */
    public static void testValidity(Object o) throws JSONException {
        // Only Double and Float are checked, because they are the only number types here that can
        // hold NaN or infinity.
        if (o instanceof Double) {
            if (((Double) o).isInfinite() || ((Double) o).isNaN()) {
                throw new JSONException("JSON does not allow non-finite numbers.");
            }
        } else if (o instanceof Float) {
            if (((Float) o).isInfinite() || ((Float) o).isNaN()) {
                throw new JSONException("JSON does not allow non-finite numbers.");
            }
        }
    }
}
