/*
 * Wraps the connection a dialect uses to look up the current user's schema; it is set once in the
 * constructor and only read afterwards.
 */
package com.fr.data.core.db.dialect.base.key.check.schema;

import com.fr.data.core.db.dialect.base.DialectParameter;

import java.sql.Connection;

/**
 * 获取当前用户 schema 时的参数
 */
public class DialectUserSchemaParameter implements DialectParameter {
    private Connection connection;

    public DialectUserSchemaParameter(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
