package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 按 SQL 类型读写值
 */
public interface SQLTypeHandler {

    /**
     * 从结果集中读取一列的值
     *
     * @param rs          结果集
     * @param columnIndex 列序号, 从1开始
     * @param type        列的 SQL 类型
     * @return 值
     * @throws SQLException 读取出错
     */
    Object getValue(ResultSet rs, int columnIndex, int type) throws SQLException;

    /**
     * 为语句的参数赋值
     *
     * @param ps      语句
     * @param index   参数序号, 从1开始
     * @param value   值
     * @param sqlType 参数的 SQL 类型
     * @throws SQLException 赋值出错
     */
    void setValue(PreparedStatement ps, int index, Object value, int sqlType) throws SQLException;
}
