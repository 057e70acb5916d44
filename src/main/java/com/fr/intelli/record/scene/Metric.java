/*
 * Contract for recording and querying metric data. Callers submit single objects or lists,
 * accumulate values under a key and then finish them, query records by type and condition
 * (optionally grouped), and delete matching records. The implementations in this package either
 * discard the data or keep it in a local cache.
 */
package com.fr.intelli.record.scene;

import com.fr.intelli.record.MetricException;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.sql.ResultSet;
import java.util.List;

public interface Metric {
    <T> DataList<T> find(Class<T> type, QueryCondition condition) throws MetricException;

    <T> DataList<T> find(Class<T> type, QueryCondition condition, List<DataColumn> groupColumns) throws MetricException;

    @Deprecated
    <T> DataList<T> find(Class<T> type, QueryCondition condition, String view) throws MetricException;

    @Deprecated
    <T> DataList<List<T>> find(String viewCls) throws MetricException;

    @Deprecated
    <T> DataList<List<T>> find(String viewCls1, String viewCls2) throws MetricException;

    <T> ResultSet findWithMetaData(Class<T> type, QueryCondition condition, List<DataColumn> groupColumns) throws MetricException;

    void submit(Object data);

    void submit(List<Object> data);

    /**
     * This pairs with submitAccumulativeData under the same key. BaseMetric routes both calls to
     * the recorder chosen by the value's class name.
     */
    void accumulate(String key, Object value);

    void submitAccumulativeData(String key, Object value);

    void pretreatment(List<Class> recorders) throws Exception;

    void clean(QueryCondition condition) throws Exception;

    <T> boolean clean(Class<T> type, QueryCondition condition) throws Exception;

    long getDirectMemory();
}
