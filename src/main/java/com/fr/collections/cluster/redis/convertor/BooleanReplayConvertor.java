/*
 * Treats a store reply as success when it is the Long 1 or the status text "OK".
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

/**
 * 判断是否执行成功
 */
public class BooleanReplayConvertor implements Convertor<Boolean> {

    public static final boolean NULL_VALUE = false;

    @Override
    public Boolean convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Boolean convert(Object o, Boolean retDefault) {
        return o == null ? retDefault: convertValue(o);
    }

    private Boolean convertValue(Object o){
        // Other replies, such as Long 0 or 2, give false; null gives the default, false for the
        // single-argument form.
        if(Long.valueOf(1L).equals(o)){
            return true;
        }
        if("OK".equals(o)){
            return true;
        }
        return false;
    }
}
