/*
 * Supplies the default behaviour shared by Metric implementations. The deprecated view-based finds
 * fall back to simpler overloads, grouped and metadata queries return null, the typed clean
 * reports false, and direct memory reads 0. Accumulation is handed to a recorder that
 * RecorderFactory looks up by the value's runtime class name.
 */
package com.fr.intelli.record.scene.impl;

import com.fr.intelli.record.MetricException;
import com.fr.intelli.record.RecorderFactory;
import com.fr.intelli.record.scene.Metric;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.sql.ResultSet;
import java.util.List;

public abstract class BaseMetric implements Metric {
    @Override
    public <T> DataList<T> find(Class<T> type, QueryCondition condition, String view) throws MetricException {
        // The view argument is dropped, so the result comes from the subclass's two-argument find.
        return find(type, condition);
    }

    @Override
    public <T> DataList<List<T>> find(String viewCls1, String viewCls2) throws MetricException {
        // Only the first view class is used. The one-argument find below returns null unless a
        // subclass overrides it.
        return find(viewCls1);
    }

    @Override
    public <T> DataList<List<T>> find(String viewCls) throws MetricException {
        return null;
    }

    @Override
    public <T> DataList<T> find(Class<T> type, QueryCondition condition, List<DataColumn> groupColumns) throws MetricException {
        return null;
    }

    @Override
    public <T> ResultSet findWithMetaData(Class<T> type, QueryCondition condition, List<DataColumn> groupColumns) throws MetricException {
        return null;
    }

    @Override
    public void accumulate(String key, Object value) {
        // Null values are skipped because the recorder lookup needs the value's class.
        if (value != null) {
            RecorderFactory.getByType(value.getClass().getName()).write(key, value);
        }
    }

    @Override
    public void submitAccumulativeData(String key, Object value) {
        if (value != null) {
            RecorderFactory.getByType(value.getClass().getName()).calculationEnd(key, value);
        }
    }

    @Override
    public <T> boolean clean(Class<T> type, QueryCondition condition) throws Exception {
        return false;
    }

    @Override
    public long getDirectMemory() {
        return 0L;
    }
}
