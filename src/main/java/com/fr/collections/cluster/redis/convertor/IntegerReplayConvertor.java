/*
 * Turns a store reply into an Integer, with null mapped to the default, 0 for the single-argument
 * form.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

public class IntegerReplayConvertor implements Convertor<Integer> {

    public static final int NULL_VALUE = 0;

    @Override
    public Integer convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Integer convert(Object o, Integer retDefault) {
        return o == null ? retDefault : convertValue(o);
    }

    private Integer convertValue(Object o){
        if (o instanceof Long){
            // Narrows with intValue, so a Long outside int range keeps only its low 32 bits, e.g.
            // 4294967301 becomes 5.
            return ((Long) o).intValue();
        }else {
            // Any other type is parsed from its text; non-numeric text throws
            // NumberFormatException.
            return Integer.parseInt(o.toString());
        }
    }

}
