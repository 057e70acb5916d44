/*
 * Looks up a data access object by its class, for use inside a DBAction.
 */
package com.fr.stable.db.dao;

public interface DAOContext {

    public <T> T getDAO(Class<T> clazz);
}
