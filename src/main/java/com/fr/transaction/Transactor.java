/*
 * Joins TransactionManager and TransactionObserver into the single type that TransactorFactory
 * returns.
 */
package com.fr.transaction;

public interface Transactor<T> extends TransactionManager, TransactionObserver<T>  {


}
