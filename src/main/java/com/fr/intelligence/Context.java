package com.fr.intelligence;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where an intelligence exception happened: named values (e.g. the workspace or the url) that
 * are carried with the exception for diagnosis.
 */
public class Context implements Serializable {

    private static final long serialVersionUID = -3027812730442173066L;

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public Context() {
    }

    public Context put(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    public Object get(String key) {
        return attributes.get(key);
    }

    public Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    public String toString() {
        return "Context" + attributes;
    }
}
