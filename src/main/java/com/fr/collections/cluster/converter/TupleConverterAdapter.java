/*
 * Concrete FineTupleConverter whose converter returns a null FineTuple for any input value.
 */
package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineTuple;

/**
 * @description: 实现部分接口
 */
public class TupleConverterAdapter<T> implements FineTupleConverter<T> {

    @Override
    public FineTuple converter(T t) {
        return null;
    }
}
