package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineScanResult;

/**
 * @description: fine scan result
 */
public interface FineScanResultConverter<T, V> {


    /**
     * 参数转化
     *
     * @param resource resource
     * @return FineScanResult
     */
    FineScanResult<V> converter(T resource);
}
