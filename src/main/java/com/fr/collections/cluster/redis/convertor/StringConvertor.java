/*
 * Decodes a byte-array reply to a String with the platform default charset, mapping null to the
 * default, an empty string for the single-argument form.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

/**
 * 转换成string
 */
public class StringConvertor implements Convertor<String> {

    @Override
    public String convert(Object o) {
        return convert(o, "");
    }

    @Override
    public String convert(Object o, String retDefault) {
        // A reply that is not a byte[] throws ClassCastException.
        return o == null ? retDefault : new String((byte[]) o);
    }

}
