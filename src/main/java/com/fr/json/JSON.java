/*
 * Strategy interface with two shared instances, ARRAY and OBJECT, that create an empty JSONArray
 * or JSONObject, build one from a map, or parse one from text. JSONFactory calls fix before
 * createJSON(String) on non-empty text.
 */
package com.fr.json;

import java.util.Map;

public interface JSON<T> {
    T createJSON();

    T createJSON(Map<String, Object> map);

    T createJSON(String str) throws JSONException;

    String fix(String str);

    JSON<JSONArray> ARRAY = new JSON<JSONArray>() {
        @Override
        public JSONArray createJSON() {
            return JSONArray.create();
        }

        @Override
        public JSONArray createJSON(Map<String, Object> map) {
            return JSONArray.create(map);
        }

        @Override
        public JSONArray createJSON(String str) throws JSONException {
            return new JSONArray(str);
        }

        @Override
        public String fix(String str) {
            // Each bracket is checked on its own, so "1,2" becomes "[1,2]" and "[1,2" gets only
            // the closing bracket; empty text fails in charAt, so callers must pass non-empty
            // text.
            if (']' != str.charAt(str.length() - 1)) {
                str = str + ']';
            }
            if ('[' != str.charAt(0)) {
                str = '[' + str;
            }
            return str;
        }
    };

    JSON<JSONObject> OBJECT = new JSON<JSONObject>() {
        @Override
        public JSONObject createJSON() {
            return JSONObject.create();
        }

        @Override
        public JSONObject createJSON(Map<String, Object> map) {
            return JSONObject.create(map);
        }

        @Override
        public JSONObject createJSON(String str) throws JSONException {
            return new JSONObject(str);
        }

        @Override
        public String fix(String str) {
            // Same rule with braces: "\"a\":1" becomes "{\"a\":1}".
            if ('}' != str.charAt(str.length() - 1)) {
                str = str + '}';
            }
            if ('{' != str.charAt(0)) {
                str = '{' + str;
            }
            return str;
        }
    };

}
