/*
 * Parses a byte-array reply holding decimal text into an Integer, mapping null to the default, 0
 * when none is passed.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

public class StringIntegerConvertor implements Convertor<Integer> {

    private static final int NULL_VALUE = 0;

    @Override
    public Integer convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Integer convert(Object o, Integer retDefault) {
        // Text such as "12a" or a value past int range throws NumberFormatException.
        return o == null ? retDefault : Integer.valueOf(new String((byte[]) o));
    }

}
