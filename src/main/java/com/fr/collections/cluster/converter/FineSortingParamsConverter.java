package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.FineSortingParams;

/**
 * @description: sort params
 */
public interface FineSortingParamsConverter<T> {


    /**
     * 排序参数转化成其他的
     *
     * @param fineBloomParams 排序参数
     * @return 转化结果
     */
    T converter(FineSortingParams fineBloomParams) throws Exception;
}
