package com.fr.data.dao;

import java.sql.Statement;

/**
 * 使用语句对象完成一次操作
 */
public interface StatementCallback<T> {

    /**
     * @param stmt 语句
     * @return 结果
     * @throws Exception 执行出错
     */
    T doInStatement(Statement stmt) throws Exception;
}
