/*
 * Merges JSON text into one JSON array string using only checks on the first and last characters,
 * with no parsing. An input is valid when it is non-empty and starts with [ or {. The two-argument
 * handle picks a case from which inputs are valid and whether each ends with ] or }. It then
 * delegates to insertJsonList or concatByComma, or to the one-argument handle, which wraps a lone
 * object in brackets. Input that is not valid yields the empty string.
 */
package com.fr.intelli.record.substitute.util;

import com.fr.stable.StringUtils;

public class JsonListFormatter {

    /**
     * combine up to 2 json object or json array strings into one json array string,
     * skipping the ones that are not valid.
     *
     * @param source json
     * @param target json
     */
    public static String handle(String source, String target) {
        // When source is not valid, the result is just target as an array, or empty when neither
        // is valid.
        if (!validate(source)) {
            return handle(target);
        } else if (!validate(target)){
            return handle(source);
        } else if(source.endsWith("]") && target.endsWith("}")) {
            // Example: source [{"a":1}] and target {"b":2} give [{"a":1},{"b":2}].
            return insertJsonList(target, source);
        } else if(target.endsWith("]") && source.endsWith("}")) {
            return insertJsonList(source, target);
        } else if(source.endsWith("]") && target.endsWith("]")) {
            //here is also the [{}] unique status
            if (isEmptyList(target)) {
                return source;
            }
            if (isEmptyList(source)) {
                return target;
            }
            // Drops target's opening bracket and source's closing one, so [{a}] and [{b}] join as
            // [{a},{b}].
            target = target.replaceFirst("\\[", "");
            return concatByComma(source.substring(0,source.length() - 1), target);
        } else {
            // Reached, for example, with two objects: {a} and {b} become [{a},{b}].
            return concatByComma("[" + source, target + "]");
        }
    }


    /**
     * also to convert the string to json_array string;
     * @param jsonString
     */
    public static String handle(String jsonString) {
        if (validate(jsonString)) {
            return wrap(jsonString, "[", "]");
        }
        return StringUtils.EMPTY;
    }

    private static String wrap(String source, String start, String end) {
        if (source.startsWith("[")) {
            return source;
        } else if (source.startsWith("{")) {
            return start + source + end;
        } else {
            return StringUtils.EMPTY;
        }
    }

    private static String insertJsonList(String jsonElement, String jsonList) {
        if (jsonList.endsWith("]")) {
            if (isEmptyList(jsonList)) {
                return "[" + jsonElement + "]";
            }
            return jsonList.substring(0,jsonList.length() - 1) + "," + jsonElement + "]";
        }
        return StringUtils.EMPTY;
    }

    private static boolean isEmptyList(String jsonList) {
        // True for [] or [ ], where the text between the outer characters is blank.
        return jsonList.length() >= 2 && jsonList.substring(1, jsonList.length() - 1).trim().isEmpty();
    }

    private static String concatByComma(String source, String target) {
        return source + "," + target;
    }

    private static boolean validate(String jsonString) {
        if (StringUtils.isEmpty(jsonString)) {
            return false;
        }
       if(!jsonString.startsWith("[") && !jsonString.startsWith("{")) {
           return false;
       }
        return true;
    }
}
