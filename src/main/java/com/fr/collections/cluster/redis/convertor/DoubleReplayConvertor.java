/*
 * Casts a non-null store reply to Double and maps null to the given default, 0.0 when none is
 * passed.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.redis.Convertor;

public class DoubleReplayConvertor implements Convertor<Double> {

    public static final double NULL_VALUE = 0.00D;

    @Override
    public Double convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public Double convert(Object o, Double retDefault) {
        return o == null ? retDefault : convertValue(o);
    }

    private double convertValue(Object o){
        // A reply of another type, such as a Long, throws ClassCastException.
        return (Double) o;
    }

}
