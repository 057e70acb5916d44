package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineTuple;

/**
 * @description: tuple 转化
 */
public interface FineTupleConverter<T> {


    /**
     * 转化成 FineTuple
     *
     * @param fineTuple fineTuple
     * @return FineTuple
     */
    FineTuple converter(T fineTuple);
}
