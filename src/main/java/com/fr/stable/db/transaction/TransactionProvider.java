package com.fr.stable.db.transaction;

/**
 * Contract for opening or closing a session, optionally in batch mode, and beginning, committing
 * or rolling back a transaction.
 */
public interface TransactionProvider {

    void openSession() throws Exception;

    void openSessionWithBatch() throws Exception;

    void closeSession();

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();
}
