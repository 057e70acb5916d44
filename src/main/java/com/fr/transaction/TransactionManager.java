package com.fr.transaction;

/**
 * 事务接口
 */
public interface TransactionManager extends ConnectionHandler {


    /**
     * 事务同步资源Key。
     *
     * @return 事务同步资源key
     */
    Object getTransactionResourceKey();


    /**
     * 获取ConnectionHolder.
     *
     * @return ConnectionHolder
     */
    ConnectionHolder getConnectionHolder();


}
