/*
 * A cache key that takes a snapshot of the parameter names and values at construction and compares
 * them position by position, so the same parameters in a different order give a different key.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;

import java.util.Arrays;

/**
 * 按参数名和参数值区分的数据缓存 key. 构造时记下参数的名字与值, 之后参数对象的变化不影响 key.
 */
public class ParameterCacheKey implements DataCacheKey {

    private final String[] names;
    private final Object[] values;

    public ParameterCacheKey(ParameterProvider[] parameters) {
        // A null array gives an empty key, and a null entry leaves both the name and the value
        // null at its position.
        int length = parameters == null ? 0 : parameters.length;
        this.names = new String[length];
        this.values = new Object[length];
        for (int i = 0; i < length; i++) {
            if (parameters[i] != null) {
                names[i] = parameters[i].getName();
                values[i] = parameters[i].getValue();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals a
        // ParameterCacheKey.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        ParameterCacheKey other = (ParameterCacheKey) obj;
        if (other.names.length != names.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!ComparatorUtils.equals(names[i], other.names[i]) || !ComparatorUtils.equals(values[i], other.values[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each value's hash into the hash of the names array using the usual 31 multiplier;
        // null values add 0.
        int result = Arrays.hashCode(names);
        for (Object value : values) {
            result = 31 * result + (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        return "ParameterCacheKey" + Arrays.toString(names) + Arrays.toString(values);
    }
}
