/*
 * Bundles a prepared statement, a column type and a parameter position for a dialect call that
 * checks an Access OLE field. The values are fixed at construction and only read afterwards
 * through getters, so one instance describes exactly one parameter slot.
 */
package com.fr.data.core.db.dialect.base.key.check.accessold;

import com.fr.data.core.db.dialect.base.DialectParameter;

import java.sql.PreparedStatement;

/**
 * 检查 Access OLE 字段时的参数: 语句, 字段类型, 参数位置
 */
public class DialectCheckAccessParameter implements DialectParameter {
    private PreparedStatement statement;
    private int columnType;
    private int columnIndex;

    public DialectCheckAccessParameter(PreparedStatement statement, int columnType, int columnIndex) {
        this.statement = statement;
        this.columnType = columnType;
        this.columnIndex = columnIndex;
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    public int getColumnType() {
        return columnType;
    }

    public int getColumnIndex() {
        return columnIndex;
    }
}
