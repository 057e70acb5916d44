/*
 * Abstract FineScanResultConverter base whose converter yields a null FineScanResult for any
 * resource unless a subclass overrides it.
 */
package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineScanResult;

/**
 * @description: 实现部分接口
 */
public abstract class ScanResultConverterAdapter<T, V> implements FineScanResultConverter<T, V> {

    @Override
    public FineScanResult<V> converter(T resource) {
        return null;
    }
}
