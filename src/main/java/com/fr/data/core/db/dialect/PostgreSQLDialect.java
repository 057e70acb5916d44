/*
 * PostgreSQL dialect that overrides the SQL type of some JDBC types, pages with LIMIT and OFFSET,
 * and names the PostgreSQL Quartz delegate.
 */
package com.fr.data.core.db.dialect;

import java.sql.Types;

/**
 * PostgreSQL 方言
 */
public class PostgreSQLDialect extends DefaultDialect {

    public PostgreSQLDialect() {
    }

    @Override
    public String columnType2SQL(int i, String parameter) {
        // TINYINT becomes SMALLINT, the large text types become TEXT and the binary types become
        // BYTEA. NVARCHAR with an empty parameter gets length 255.
        switch (i) {
            case Types.TINYINT:
                return "SMALLINT";
            case Types.NCHAR:
                return withParameter("CHAR", parameter);
            case Types.NVARCHAR:
                return withParameter("VARCHAR", defaultIfEmpty(parameter, "255"));
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "TEXT";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BYTEA";
            default:
                return super.columnType2SQL(i, parameter);
        }
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        StringBuilder sb = new StringBuilder(trimSQL(sql));
        // Each clause is added only when positive; for example, limit 10 with offset 0 gives just
        // LIMIT 10.
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        if (offset > 0) {
            sb.append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }

    @Override
    public String quartzDelegateClass() {
        return "com.fr.third.v2.org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
    }
}
