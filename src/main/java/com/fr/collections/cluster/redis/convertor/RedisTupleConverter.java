/*
 * Lazily created singleton that turns a Jedis Tuple into a FineTuple with the same score.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.converter.TupleConverterAdapter;
import com.fr.collections.cluster.params.FineTuple;
import com.fr.third.redis.clients.jedis.Tuple;

public class RedisTupleConverter extends TupleConverterAdapter<Tuple> {

    private static volatile RedisTupleConverter instance;

    public static RedisTupleConverter getInstance() {
        if (instance == null) {
            synchronized (RedisTupleConverter.class) {
                if (instance == null) {
                    instance = new RedisTupleConverter();
                }
            }
        }
        return instance;
    }

    @Override
    public FineTuple converter(Tuple tuple) {
        // Uses the string element when getElement returns one and otherwise the binary element, so
        // the member is carried over either way along with its score.
        return tuple.getElement() != null ? new FineTuple(tuple.getElement(), tuple.getScore()) : new FineTuple(tuple.getBinaryElement(), tuple.getScore());
    }
}
