/*
 * Transaction manager without a real connection. begin binds a no-op holder under the local
 * resource key, and commit or rollback is carried out by notifying the registered operators
 * through an observer. close unbinds the key, so SyncManager sees an open transaction only between
 * begin and close. Operators added with add stay registered until remove or clear.
 */
package com.fr.transaction;

import com.fr.config.dao.remote.Operator;
import com.fr.config.dao.remote.OperatorObserver;
import com.fr.config.entity.Base;

/**
 * Transactor that commits or rolls back the registered operators,
 * using a no-op local connection.
 */
public class RemoteTransactor implements Transactor<Operator<? extends Base>> {

    /**
     * Every method does nothing and getConnection returns null; the holder only marks the open
     * transaction once it is bound.
     */
    private final ConnectionHolder localConnection = new ConnectionHolder() {

        @Override
        public void request() {
        }

        @Override
        public void release() {
        }

        @Override
        public Object getConnection() {
            return null;
        }

        @Override
        public void setConnection(Object connection) {

        }

        @Override
        public void begin() {
        }

        @Override
        public void commit() {
        }

        @Override
        public void rollback() {
        }

        @Override
        public void close() {
        }
    };
    private final OperatorObserver observer = new OperatorObserver();

    @Override
    public ConnectionHolder getConnectionHolder() {
        return localConnection;
    }

    @Override
    public Object getTransactionResourceKey() {
        // FineConfigurationHelper checks this key to decide whether a transaction is already open.
        return TransactionConstants.LOCAL_RESOURCE;
    }

    @Override
    public void begin(ConnectionHolder holder) {
        SyncManager.bindResource(TransactionConstants.LOCAL_RESOURCE, holder);
        TransactionHelper.bindResource();
    }

    /**
     * The holder is ignored here and in rollback; both only notify the operators.
     */
    @Override
    public void commit(ConnectionHolder holder) {
        this.fireCommit();
    }

    @Override
    public void rollback(ConnectionHolder holder) {
        observer.fireRollback();
    }

    @Override
    public void close(ConnectionHolder holder) {
        SyncManager.unbindResource(TransactionConstants.LOCAL_RESOURCE);
        TransactionHelper.unbindResource();
    }

    @Override
    public void add(Operator<? extends Base> operator) {
        observer.add(operator);
    }

    @Override
    public void remove(Operator<? extends Base> operator) {
        observer.remove(operator);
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
