/*
 * Turns a store reply into a Boolean that is true only when the reply is a Long above zero.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

/**
 * 判断返回结果是否大于0
 */
public class BooleanMoreThanZeroReplayConvertor implements Convertor<Boolean> {

    public static final boolean NULL_VALUE = false;

    @Override
    public Boolean convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Boolean convert(Object o, Boolean retDefault) {
        return o == null ? retDefault: convertValue(o);
    }

    private boolean convertValue(Object o){
        // Any non-Long reply, such as an Integer 1 or a String, gives false.
        return o instanceof Long && (Long)o > 0L;
    }
}
