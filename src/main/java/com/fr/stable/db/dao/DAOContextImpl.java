/*
 * Serves DAOs from a map supplied at construction. An unknown class yields null, and the unchecked
 * cast means a wrong stored type only fails where the caller uses the result.
 */
package com.fr.stable.db.dao;

import java.util.Map;

public class DAOContextImpl implements DAOContext {
    private Map<Class, BaseDAO> daoMap;

    public DAOContextImpl(Map<Class, BaseDAO> daoMap) {
        this.daoMap = daoMap;
    }

    @Override
    public <T> T getDAO(Class<T> clazz) {
        return (T) daoMap.get(clazz);
    }
}
