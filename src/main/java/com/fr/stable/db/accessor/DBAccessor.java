package com.fr.stable.db.accessor;

import com.fr.stable.db.action.DBAction;

/**
 * Accessor for db operation
 * <p/>
 * runQueryAction : use this method when query db, which does not need the following operation : commit, roollback, flush
 * e.g: select / query
 * <p/>
 * runDMLAction : use this method when operation db, which need commit, roollback, flush support
 * e.g: add, delete, modify
 * <p/>
 *
 */
public interface DBAccessor {

    /**
     * Run query action
     *
     * @param action action
     * @param <T> return type of action
     * @return return value of action
     * @throws Exception
     */
    <T> T runQueryAction(DBAction<T> action) throws Exception;

    /**
     * Run dml action
     *
     * @param action action
     * @param <T> return type of action
     * @return return value of action
     * @throws Exception
     */
    <T> T runDMLAction(DBAction<T> action) throws Exception;

}
