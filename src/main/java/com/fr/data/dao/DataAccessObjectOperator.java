package com.fr.data.dao;

/**
 * 数据访问对象的管理者: 建表, 删表, 开启会话
 */
public interface DataAccessObjectOperator {

    /**
     * 检查表是否存在, 不存在则创建
     *
     * @throws Exception 建表出错
     */
    void checkTables() throws Exception;

    /**
     * 删除所有表
     *
     * @throws Exception 删表出错
     */
    void dropTables() throws Exception;

    /**
     * @return 新的会话
     */
    DataAccessObjectSession startSession();

    /**
     * @param databaseAction 数据库操作
     * @return 新的会话
     */
    DataAccessObjectSession startSession(DatabaseAction databaseAction);
}
