package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineScanParams;

/**
 * @description: scan 参数转化
 */
public interface FineScanParamsConverter<T> {


    /**
     * scan params 参数转化
     *
     * @param fineScanParams scan
     * @return 转化结果
     */
    T converter(FineScanParams fineScanParams);
}
