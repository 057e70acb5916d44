/*
 * Runs transactions on sessions of the configuration database, keyed by BaseDBEnv's DB context.
 * begin starts the holder's transaction and binds the holder under that context, so
 * HibernateUtils.getConnection hands the same holder to nested callers. close unbinds it again.
 */
package com.fr.transaction;

import com.fr.config.BaseDBEnv;
import com.fr.config.dao.impl.BatchSubmitListener;
import com.fr.config.dao.impl.HibernateObserver;

/**
 * Transactor working on sessions of the configuration database.
 *
 */
public class HibernateTransactor implements Transactor<BatchSubmitListener> {

    private final HibernateObserver observer = new HibernateObserver();


    @Override
    public ConnectionHolder getConnectionHolder() {
        return HibernateUtils.getConnection(BaseDBEnv.getDBContext());
    }

    @Override
    public Object getTransactionResourceKey() {
        return BaseDBEnv.getDBContext();
    }

    @Override
    public void begin(ConnectionHolder holder) {
        holder.begin();
        SyncManager.bindResource(BaseDBEnv.getDBContext(), holder);
        TransactionHelper.bindResource();
    }

    @Override
    public void commit(ConnectionHolder holder) {
        // Listeners fire before holder.commit(), so the work they do happens before the session
        // commits.
        this.fireCommit();
        holder.commit();
    }

    @Override
    public void rollback(ConnectionHolder holder) {
        holder.rollback();
    }

    @Override
    public void close(ConnectionHolder holder) {
        // Errors from closing are swallowed so the context and helper resources are still unbound.
        try {
            holder.close();
        } catch (Exception e) {
        }
        SyncManager.unbindResource(BaseDBEnv.getDBContext());
        TransactionHelper.unbindResource();
    }

    @Override
    public void add(BatchSubmitListener listener) {
        observer.add(listener);
    }

    @Override
    public void remove(BatchSubmitListener listener) {
        observer.remove(listener);
    }

    @Override
    public void fireCommit() {
        observer.fireCommit();
    }

    @Override
    public void clear() {
        observer.clear();
    }
}
