/*
 * Decodes JSON text by peeking at its first non-blank character. A '{' or '[' hands the whole
 * trimmed text to a full JSONObject or JSONArray parse, while anything else is read as one scalar
 * value by JSONTokener.
 */
package com.fr.json;

import com.fr.stable.ArrayProvider;

/**
 * JSON文本与对象的转换
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * 把JSON文本解码成对象: 对象文本为JSONObject, 数组文本为JSONArray, 其余为字符串、数字、布尔;
     * 空文本和null为null
     *
     * @param str JSON文本
     * @return 对象
     * @throws JSONException 文本不合法
     */
    public static Object jsonDecode(String str) throws JSONException {
        if (str == null) {
            return null;
        }
        String text = str.trim();
        if (text.length() == 0) {
            return null;
        }
        JSONTokener tokener = new JSONTokener(text);
        char first = tokener.nextClean();
        if (first == '{') {
            return new JSONObject(text);
        }
        if (first == '[') {
            return new JSONArray(text);
        }
        // back() un-reads the peeked character so nextValue starts at the token's first character.
        // A JSON null literal comes back as JSONObject.NULL and is turned into Java null here.
        tokener.back();
        Object value = tokener.nextValue();
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
