/*
 * Carries the table definition and the builder holding its CREATE TABLE text to the primary key
 * step. The builder is shared, so an executor appends to the caller's SQL in place.
 */
package com.fr.data.core.db.dialect.base.key.createprimarykeysql;

import com.fr.data.core.db.dialect.base.DialectParameter;
import com.fr.data.core.db.dml.CreateTable;

public class DialectCreatePrimaryKeyParameter implements DialectParameter {
    private CreateTable createTable;
    private StringBuilder createSql;

    public DialectCreatePrimaryKeyParameter(CreateTable createTable, StringBuilder createSql) {
        this.createTable = createTable;
        this.createSql = createSql;
    }

    public CreateTable getCreateTable() {
        return createTable;
    }

    public StringBuilder getCreateSql() {
        return createSql;
    }
}
