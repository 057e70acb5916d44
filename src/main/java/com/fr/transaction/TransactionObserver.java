/*
 * Declares add, remove, fireCommit and clear operations over items of type T.
 */
package com.fr.transaction;

public interface TransactionObserver<T> {

    void add(T configuration);

    void remove(T config);

    void fireCommit();

    void clear();
}
