/*
 * Defines one unit of database work that receives a DAO context and returns a result.
 */
package com.fr.stable.db.action;

import com.fr.stable.db.dao.DAOContext;

public interface DBAction<T> {
    public T run(DAOContext context) throws Exception;
}
