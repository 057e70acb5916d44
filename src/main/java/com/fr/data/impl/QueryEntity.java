/*
 * Wraps a DBTableData and an SQL string as a serializable value. Equality and hash depend only on
 * the feature() of the table data's database and on the SQL text, so any other differences between
 * two DBTableData objects do not separate two entities.
 */
package com.fr.data.impl;

import java.io.Serializable;
import java.util.Objects;

/**
 * 按数据连接和SQL判断DBTableData的查询是否相同。
 */
public class QueryEntity implements Serializable {

    private static final long serialVersionUID = 6526243751862125456L;

    private final DBTableData dbTableData;

    private final String sql;

    public QueryEntity(DBTableData dbTableData, String sql) {
        this.dbTableData = dbTableData;
        this.sql = sql;
    }

    public DBTableData getDBTableData() {
        return dbTableData;
    }

    public String getSql() {
        return sql;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueryEntity)) {
            return false;
        }
        QueryEntity that = (QueryEntity) o;
        // Both sides need a non-null table data and database, and this side needs a non-null SQL,
        // because feature() and getSql().equals are called directly.
        return this.getDBTableData().getDatabase().feature().equals(that.getDBTableData().getDatabase().feature())
            && this.getSql().equals(that.getSql());
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QueryEntity{");
        sb.append("connection=").append(dbTableData.getDatabase().feature());
        sb.append(", sql='").append(sql).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses the same two values that equals compares, so equal entities always hash
        // alike.
        return Objects.hash(this.getDBTableData().getDatabase().feature(),this.getSql());
    }
}
