package com.fr.collections.cluster.converter;

import com.fr.collections.cluster.params.AbstractFineCollectionParams;

/**
 * @description: 集合参数转化中间件
 */
public interface FineCollectionParamsConverter<T> {


    /**
     * 集合参数转化成其他的
     *
     * @param fineBloomParams 集合参数
     * @return 转化结果
     */
    T converter(AbstractFineCollectionParams fineBloomParams) throws Exception;
}
