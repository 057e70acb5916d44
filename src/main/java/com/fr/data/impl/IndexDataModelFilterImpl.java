package com.fr.data.impl;

/**
 * 默认的行过滤处理: 插件没有提供 DataModelFilterProcessor 时使用, 借助索引过滤等于条件
 */
public class IndexDataModelFilterImpl extends AbstractDataModelFilterProcessor {

    /**
     * All filtering behaviour is inherited from AbstractDataModelFilterProcessor.
     */
    public IndexDataModelFilterImpl() {
    }
}
