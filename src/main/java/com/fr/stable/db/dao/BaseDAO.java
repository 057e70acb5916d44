/*
 * Generic data access object that forwards each operation to the DAOSession given at construction.
 * Lookup, query, count and removal methods pass the entity class from getEntityClass to the
 * session. They first check that class is set and fail with an AssertionError if a subclass did
 * not override it. Add and update hand the record to persist and merge without that check.
 * addOrUpdate chooses between those two by looking the record up by id.
 */
package com.fr.stable.db.dao;

import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;

public abstract class BaseDAO<T extends BaseEntity> implements DAO<T> {

    private DAOSession session;

    public BaseDAO(DAOSession session) {
        this.session = session;
    }

    @Override
    public DAOSession getSession() {
        return session;
    }

    /**
     * Subclasses must override this to return their entity type, because the null default makes
     * every class-dependent method fail.
     */
    protected Class<T> getEntityClass() {
        return null;
    }

    @Override
    public void add(T record) throws Exception {
        getSession().persist(record);
    }

    @Override
    public T getById(String id) throws Exception {
        checkEntityClass();
        return getSession().getById(id, getEntityClass());
    }

    @Override
    public void update(T record) throws Exception {
        getSession().merge(record);
    }

    /**
     * Builds an equality restriction on the "id" property and removes the matching rows of the
     * entity class.
     */
    @Override
    public void remove(String id) throws Exception {
        checkEntityClass();
        getSession().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id)), getEntityClass());
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        checkEntityClass();
        getSession().remove(condition, getEntityClass());
    }

    @Override
    public List<T> find(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().find(condition, getEntityClass());
    }

    @Override
    public T findOne(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().findOne(condition, getEntityClass());
    }

    @Override
    public DataList<T> findWithTotalCount(QueryCondition condition)  throws Exception  {
        checkEntityClass();
        return getSession().findWithTotalCount(condition, getEntityClass());
    }

    @Override
    public long count(QueryCondition condition) throws Exception {
        checkEntityClass();
        return getSession().count(condition, getEntityClass());
    }

    @Override
    public List<Object> findInProjection(QueryCondition condition, String... projections) throws Exception {
        checkEntityClass();
        return getSession().findInProjection(condition, getEntityClass(), projections);
    }

    @Override
    public List<Object> findInProjection(QueryCondition condition, DataColumn... dataColumns) throws Exception {
        checkEntityClass();
        return getSession().findInProjection(condition, getEntityClass(), dataColumns);
    }

    /**
     * A null record goes straight to add. Otherwise the id lookup decides: no stored row means
     * persist, and an existing row means merge. Example: a record whose id is not yet stored is
     * added, and a later call with the same id updates it.
     */
    @Override
    public void addOrUpdate(T record) throws Exception {
        if (record == null || getById(record.getId()) == null) {
            add(record);
        } else {
            update(record);
        }
    }


    /**
     * AssertionError is thrown whether or not JVM assertions are enabled.
     */
    private void checkEntityClass() {
        if (getEntityClass() == null) {
            throw new AssertionError("entity class is null, see introduction of BaseDAO#getEntityClass()");
        }
    }
}
