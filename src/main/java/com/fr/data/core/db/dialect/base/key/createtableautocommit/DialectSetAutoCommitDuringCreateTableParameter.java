/*
 * Wraps the connection on which a dialect adjusts auto-commit while a table is created; the field
 * is assigned only in the constructor and exposed through a getter.
 */
package com.fr.data.core.db.dialect.base.key.createtableautocommit;

import com.fr.data.core.db.dialect.base.DialectParameter;

import java.sql.Connection;

/**
 * 建表时设置自动提交的参数
 */
public class DialectSetAutoCommitDuringCreateTableParameter implements DialectParameter {
    private Connection connection;

    public DialectSetAutoCommitDuringCreateTableParameter(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
