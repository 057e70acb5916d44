/*
 * Carries a connection together with catalog and schema names for a dialect call that reads views;
 * all three are set once in the constructor and only exposed through getters.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dialect.base.DialectParameter;

import java.sql.Connection;

/**
 * 获取数据库视图时的参数: 连接, catalog 与 schema
 */
public class TableViewParameter implements DialectParameter {
    private Connection connection;
    private String catalog;
    private String schema;

    public TableViewParameter(Connection connection, String catalog, String schema) {
        this.connection = connection;
        this.catalog = catalog;
        this.schema = schema;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }
}
