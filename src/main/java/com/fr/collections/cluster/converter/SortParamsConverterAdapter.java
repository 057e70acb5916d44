/*
 * Abstract FineSortingParamsConverter base whose converter returns null for any sorting params
 * unless a subclass overrides it.
 */
package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineSortingParams;

/**
 * @description: 实现部分接口
 */
public abstract class SortParamsConverterAdapter<T> implements FineSortingParamsConverter<T> {

    @Override
    public T converter(FineSortingParams fineSortingParams) throws Exception {
        return null;
    }
}
