/*
 * Casts a non-null store reply to Long and maps null to the given default, 0 when none is passed.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

public class LongReplayConvertor implements Convertor<Long> {

    public static final long NULL_VALUE = 0L;

    @Override
    public Long convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Long convert(Object o, Long retDefault) {
        return o == null ? retDefault : convertValue(o);
    }

    private Long convertValue(Object o){
        // A reply of another type throws ClassCastException.
        return (Long) o;
    }

}
