/*
 * Holds the name, JDBC type code, type name and size of one result-set column, fixed at
 * construction. Only the name and type code have getters; the type name and size appear only
 * through toString.
 */
package com.fr.data.core.db;

/**
 * 结果集中一列的信息: 列名, JDBC 类型, 类型名与长度
 */
public class ColumnInformation {

    private String columnName;
    private int columnType;
    private String columnTypeName;
    private int columnSize;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    @Override
    public String toString() {
        // For example, a column id of VARCHAR with size 50 prints as id[VARCHAR(50)].
        return columnName + "[" + columnTypeName + "(" + columnSize + ")]";
    }
}
