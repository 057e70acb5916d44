/*
 * Declares the basic record operations: add, lookup by id, update, removal by id or by condition,
 * and condition queries. Each one is tagged with DataOperatorAction as either a data change or a
 * query, so the tag can be read at runtime.
 */
package com.fr.stable.db.data;

import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * Bound to DataRecord rather than to entities, so any id-bearing serializable record type can be
 * used.
 */
public interface DataOperator<T extends DataRecord> {
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    public void add(T record) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    public T getById(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    public void update(T record) throws Exception;

    /**
     * Removal by id is tagged as a data change, like removal by condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    public void remove(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    public void remove(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    public List<T> find(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    public T findOne(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    public DataList<T> findWithTotalCount(QueryCondition condition) throws Exception;
}
