/*
 * Describes one column to be created: its name, JDBC type, size, default, nullability, primary-key
 * flag and auto-increment flag, set through the full constructor or through setters. toSQL turns
 * it into a column definition. The dialect quotes the name and maps the type, then the default and
 * NOT NULL are appended. Last, the dialect's columnInit receives the buffer and the column so it
 * can add its own text, such as SQL Server's IDENTITY clause.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;
import java.sql.Connection;

/**
 * 建表用的列定义
 */
public class Column implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * java.sql.Types 中的类型
     */
    private int valueType;
    /**
     * May be null, in which case toSQL passes a null type parameter to the dialect.
     */
    private ColumnSize columnSize;
    private Object defaultValue;
    /**
     * Defaults to true, so NOT NULL is written only after setAllowNull(false) or the full
     * constructor with false.
     */
    private boolean allowNull = true;
    private boolean primaryKey = false;
    /**
     * Read by dialects in columnInit; SQLServerDialect appends IDENTITY(1,1) when this is true.
     */
    private boolean selfIncrease = false;

    public Column() {
    }

    public Column(String name, int valueType, ColumnSize columnSize, Object defaultValue,
                  boolean allowNull, boolean primaryKey, boolean selfIncrease) {
        this.name = name;
        this.valueType = valueType;
        this.columnSize = columnSize;
        this.defaultValue = defaultValue;
        this.allowNull = allowNull;
        this.primaryKey = primaryKey;
        this.selfIncrease = selfIncrease;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public void setColumnSize(ColumnSize columnSize) {
        this.columnSize = columnSize;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isSelfIncrease() {
        return selfIncrease;
    }

    public void setSelfIncrease(boolean selfIncrease) {
        this.selfIncrease = selfIncrease;
    }

    /**
     * 建表或加列语句中本列的定义, 如 "name VARCHAR(50) NOT NULL".
     * 类型由方言给出, 最后交给方言的 columnInit 补充(如自增).
     *
     * @param dialect   方言
     * @param conn      数据库连接
     * @param tableName 已转换为语句形式的表名
     * @return 列定义
     */
    public String toSQL(Dialect dialect, Connection conn, String tableName) {
        StringBuffer sb = new StringBuffer();
        sb.append(dialect.column2SQL(name)).append(' ');
        // The size reaches the dialect as text, for example "10,2" for size 10 and scale 2; some
        // types ignore it, such as TIMESTAMP mapping to DATETIME under SQLServerDialect.
        sb.append(dialect.columnType2SQL(valueType, columnSize == null ? null : columnSize.toString()));
        if (defaultValue != null) {
            // The value is appended through its string form, so a String default "abc" yields
            // DEFAULT abc without quotes.
            sb.append(" DEFAULT ").append(defaultValue);
        }
        if (!allowNull) {
            sb.append(" NOT NULL");
        }
        return dialect.columnInit(sb, this).toString();
    }
}
