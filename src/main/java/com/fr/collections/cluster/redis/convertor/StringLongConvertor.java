/*
 * Parses a byte-array reply holding decimal text into a Long, mapping null to the default, 0 when
 * none is passed.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

public class StringLongConvertor implements Convertor<Long> {

    private static final long NULL_VALUE = 0;

    @Override
    public Long convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Long convert(Object o, Long retDefault) {
        // Non-numeric text or a value past long range throws NumberFormatException.
        return o == null ? retDefault : Long.valueOf(new String((byte[]) o));
    }

}
