/*
 * Extends the basic record operations for entity types with access to the session, row counts,
 * projection queries and insert-or-update.
 */
package com.fr.stable.db.dao;

import com.fr.stable.db.data.DataOperator;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;

import java.util.List;

public interface DAO<T extends BaseEntity> extends DataOperator<T> {

    public DAOSession getSession();

    public long count(QueryCondition condition) throws Exception;

    /**
     * Returns only the named properties of matching rows rather than whole entities.
     */
    public List<Object> findInProjection(QueryCondition condition, String... projections) throws Exception;

    public List<Object> findInProjection(QueryCondition condition, DataColumn... dataColumns) throws Exception;

    public void addOrUpdate(T entity) throws Exception;

}
