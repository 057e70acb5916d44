package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 数据操作语句
 */
public interface DML {

    /**
     * @param dialect 方言
     * @return 使用该方言的副本
     */
    DML applyDialect(Dialect dialect);

    /**
     * @param conn 数据库连接
     * @return 已设好参数的语句, 校验不通过时为 null
     * @throws SQLException 创建出错
     */
    PreparedStatement createPreparedStatement(Connection conn) throws SQLException;
}
