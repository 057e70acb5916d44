/*
 * Static entry points that build JSON values through a JSON strategy, using JSON.OBJECT when none
 * is given. The string variant returns an empty value for empty text and otherwise brackets the
 * text with fix before parsing, so "\"a\":1" yields {"a":1}.
 */
package com.fr.json;

import com.fr.stable.StringUtils;

import java.util.Collection;
import java.util.Map;

public class JSONFactory {
    public static <T> T createJSON(JSON<T> json) {
        if (json == null) {
            json = (JSON<T>) JSON.OBJECT;
        }
        return json.createJSON();
    }

    public static <T> T createJSON(JSON<T> json, Map<String, Object> map) {
        if (json == null) {
            json = (JSON<T>) JSON.OBJECT;
        }
        return json.createJSON(map);
    }

    public static JSONArray createJSON(Collection col) {
        return JSONArray.create(col);
    }

    public static <T> T createJSON(JSON<T> json, String src) throws JSONException {
        if (json == null) {
            json = (JSON<T>) JSON.OBJECT;
        }
        if (StringUtils.isEmpty(src)) {
            return json.createJSON();
        }
        return json.createJSON(json.fix(src));
    }
}
