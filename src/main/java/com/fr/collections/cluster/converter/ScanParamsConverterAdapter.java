/*
 * Abstract FineScanParamsConverter base whose converter returns null for any scan params unless a
 * subclass overrides it.
 */
package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineScanParams;

/**
 * @description: 实现部分接口
 */
public abstract class ScanParamsConverterAdapter<T> implements FineScanParamsConverter<T> {

    @Override
    public T converter(FineScanParams fineScanParams) {
        return null;
    }
}
