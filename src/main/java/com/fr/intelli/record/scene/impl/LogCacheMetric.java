/*
 * Sends each submitted object or list to the shared LogCacheManager instead of recording it.
 * Queries return null, and pretreatment and clean do nothing. LogCacheRecoveryActivator later
 * resubmits the cached data to another metric.
 */
package com.fr.intelli.record.scene.impl;

import com.fr.intelli.record.MetricException;
import com.fr.intelli.record.substitute.LogCacheManager;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * 数据缓存策略，提交的数据会存入本地缓存
 */
public class LogCacheMetric extends BaseMetric{

    @Override
    public <T> DataList<T> find(Class<T> type, QueryCondition condition) throws MetricException {
        return null;
    }

    @Override
    public void submit(Object data) {
        LogCacheManager.getInstance().save(data);
    }

    @Override
    public void submit(List<Object> data) {
        LogCacheManager.getInstance().save(data);
    }

    @Override
    public void pretreatment(List<Class> recorders) throws Exception {

    }

    @Override
    public void clean(QueryCondition condition) throws Exception {

    }
}
