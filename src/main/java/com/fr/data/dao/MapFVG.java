/*
 * Supplies field values by using each field name as a key into the wrapped map.
 */
package com.fr.data.dao;

import java.util.Map;

public class MapFVG implements FieldValueGetter {

    private Map map;

    public MapFVG(Map map) {
        this.map = map;
    }

    public Object getFieldValue(String fieldName) throws Exception {
        return map.get(fieldName);
    }
}
