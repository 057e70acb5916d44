/*
 * A metric that does nothing. Each find overload it overrides returns a new empty DataList, while
 * both submits, pretreatment and the condition-based clean do nothing, so submitted data is
 * discarded. Grouped and metadata queries still return null through BaseMetric.
 */
package com.fr.intelli.record.scene.impl;

import com.fr.intelli.record.MetricException;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

public class DefaultMetric extends BaseMetric {

    @Override
    public <T> DataList<T> find(Class<T> type, QueryCondition condition) throws MetricException {
        return new DataList<>();
    }

    @Override
    public <T> DataList<T> find(Class<T> type, QueryCondition condition, String view) {
        return new DataList<>();
    }

    @Override
    public <T> DataList<List<T>> find(String viewCls) {
        return new DataList<>();
    }

    @Override
    public <T> DataList<List<T>> find(String viewCls1, String viewCls2) {
        return new DataList<>();
    }

    @Override
    public void submit(Object data) {

    }

    @Override
    public void submit(List<Object> data) {

    }

    @Override
    public void pretreatment(List<Class> recorders) throws MetricException {

    }

    @Override
    public void clean(QueryCondition condition) {

    }
}
