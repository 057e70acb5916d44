/*
 * Holds named collection parameters in a map that subclasses fill through addParam or setParams,
 * and exposes them by name or as a flat byte-array argument list. The map stays null until the
 * first addParam or setParams call, so each reader treats null as empty.
 */
package com.fr.collections.cluster.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: 集合参数
 */
public abstract class AbstractFineCollectionParams {


    /**
     * 集合参数
     */
    protected Map<String, Object> params;


    /**
     * Returns null both for an absent name and for a flag added without a value.
     */
    public Object getParam(String name) {
        return params == null ? null : params.get(name);
    }

    /**
     * Flattens each entry to its key, then its value's string form; a null value adds only the
     * key, so {NX=null, EX=10} gives NX, EX, 10, in the map's iteration order.
     */
    public byte[][] getByteParams() {
        ArrayList<byte[]> byteParams = new ArrayList<byte[]>();
        if (params == null) {
            return new byte[0][];
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            byteParams.add(SafeEncoder.encode(entry.getKey()));
            if (entry.getValue() != null) {
                byteParams.add(SafeEncoder.encode(String.valueOf(entry.getValue())));
            }
        }
        return byteParams.toArray(new byte[byteParams.size()][]);
    }

    /**
     * 是否包含指定参数
     *
     * @param name 待确定的参数
     * @return true 包含
     */
    protected boolean contains(String name) {
        return params != null && params.containsKey(name);
    }

    protected void addParam(String key, Object value) {
        if (params == null) params = new HashMap<String, Object>();
        params.put(key, value);
    }

    /**
     * Stores a null value, which getByteParams emits as a key-only flag.
     */
    protected void addParam(String key) {
        if (params == null) params = new HashMap<String, Object>();
        params.put(key, null);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    protected void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
