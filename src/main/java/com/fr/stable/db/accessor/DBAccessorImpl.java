/*
 * Runs a DBAction against a DAOContext inside a session from the TransactionProvider, opening it
 * first and closing it in a finally block. Query actions run without a transaction. DML actions
 * run inside one that commits on success, and rolls back and rethrows on any Exception.
 */
package com.fr.stable.db.accessor;

import com.fr.stable.db.action.DBAction;
import com.fr.stable.db.dao.DAOContext;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * Default Implement of DBAccessor
 */
public class DBAccessorImpl implements DBAccessor {

    private TransactionProvider transactionProvider;
    private DAOContext daoContext;

    public DBAccessorImpl(TransactionProvider transactionProvider, DAOContext daoContext) {
        this.transactionProvider = transactionProvider;
        this.daoContext = daoContext;
    }

    public <T> T runQueryAction(DBAction<T> action) throws Exception {
        try {
            transactionProvider.openSession();

            return action.run(this.daoContext);
        } finally {
            transactionProvider.closeSession();
        }

    }

    public <T> T runDMLAction(DBAction<T> action) throws Exception {
        try {
            transactionProvider.openSession();
            transactionProvider.beginTransaction();

            T t = action.run(this.daoContext);
            
            // The commit is inside the try, so a failing commit also triggers the rollback before
            // the exception propagates.
            transactionProvider.commitTransaction();
            
            return t;
        } catch (Exception e) {
            transactionProvider.rollbackTransaction();
            throw e;
        } finally {
            // The session closes after either the commit or the rollback, whether the action
            // returned or threw.
            transactionProvider.closeSession();
        }
    }
}
