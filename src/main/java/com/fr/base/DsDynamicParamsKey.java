/*
 * Identifies a data set by name together with a parameter map, for use as a hash key. It encodes
 * itself as JSON from which parseName can read the name back.
 */
package com.fr.base;

import com.fr.json.JSONObject;

import java.util.Map;

public class DsDynamicParamsKey {


    public static final int HASH_MULTIPLY_FACTOR = 31;
    private static final String DYNAMIC_MARK = "DsDynamicParamsKey";

    private String dsName;
    private Map<String, Object> params;

    public DsDynamicParamsKey(String dsName, Map<String, Object> params) {
        this.dsName = dsName;
        this.params = params;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DsDynamicParamsKey)) {
            return false;
        }

        DsDynamicParamsKey that = (DsDynamicParamsKey) obj;
        // Neither dsName nor params may be null, since equals and hashCode call methods on both.
        if (!dsName.equals(that.dsName)) {
            return false;
        }

        return params.equals(that.params);
    }

    @Override
    public int hashCode() {
        return HASH_MULTIPLY_FACTOR * dsName.hashCode() + params.hashCode();
    }

    public static String parseName(String toParse) {
        // Any string containing the marker is parsed as JSON and its dsName is returned. toString
        // output qualifies because the marker is appended to the params text, while a plain name
        // such as "ds1" comes back unchanged.
        if (toParse.indexOf(DYNAMIC_MARK) != -1) {
            JSONObject jo = new JSONObject(toParse);
            return jo.optString("dsName");
        }
        return toParse;
    }

    @Override
    public String toString() {
        JSONObject jo = JSONObject.create();
        jo.put("dsName", dsName);
        jo.put("params", params + DYNAMIC_MARK);
        return jo.toString();
    }
}
