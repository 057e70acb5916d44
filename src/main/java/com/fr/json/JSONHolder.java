/*
 * Wraps any value so it can be written as JSON text: null becomes an empty string, JSONString
 * values render themselves, and anything else is encoded by EmbedJson, falling back to the value's
 * toString when encoding throws EncodeException.
 */
package com.fr.json;

import com.fr.json.revise.EmbedJson;
import com.fr.json.revise.EncodeException;

/**
 * 对不是JSONObject和JSONArray的数据进行包装
 */
public class JSONHolder implements JSONString {
    public static JSONHolder hold(Object data) {
        return new JSONHolder(data);
    }

    private Object data;

    private JSONHolder(Object jsonEntity) {
        this.data = jsonEntity;
    }

    @Override
    public String toJSONString() {
        if (data == null) {
            return "";
        }
        if (data instanceof JSONString) {
            return ((JSONString) data).toJSONString();
        }
        try {
            return EmbedJson.encode(data);
        } catch (EncodeException e) {
            return this.data.toString();
        }
    }

    public String toString() {
        return this.toJSONString();
    }
}
