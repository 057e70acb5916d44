/*
 * Abstract FineCollectionParamsConverter base whose converter returns null for any params unless a
 * subclass overrides it.
 */
package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.AbstractFineCollectionParams;

/**
 * @description: 实现部分接口
 */
public abstract class CollectionParamsConverterAdapter<T> implements FineCollectionParamsConverter<T> {

    @Override
    public T converter(AbstractFineCollectionParams params) throws Exception {
        return null;
    }
}
