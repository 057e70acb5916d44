/*
 * Oracle dialect that registers the is-Oracle check executor and maps JDBC types onto NUMBER,
 * VARCHAR2, NVARCHAR2, RAW and DATE. It treats error code 1 as a unique violation, pages with
 * nested ROWNUM queries, and supplies the Oracle Quartz delegate and a DUAL validation query.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import com.fr.data.core.db.dialect.base.key.check.isoracle.OracleDialectCheckIsOracleExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Oracle 方言
 */
public class OracleDialect extends DefaultDialect {

    /**
     * ORA-00001: 违反唯一约束
     */
    private static final int UNIQUE_CONSTRAINT_VIOLATED = 1;

    public OracleDialect() {
        putExecutor(DialectCheckIsOracleKey.KEY, new OracleDialectCheckIsOracleExecutor());
    }

    @Override
    public String columnType2SQL(int i, String parameter) {
        // Booleans and integers become NUMBER with a fixed precision. VARCHAR, NVARCHAR and
        // VARBINARY get length 255 when the parameter is empty.
        switch (i) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "NUMBER(1)";
            case Types.TINYINT:
            case Types.SMALLINT:
                return "NUMBER(5)";
            case Types.INTEGER:
                return "NUMBER(10)";
            case Types.BIGINT:
                return "NUMBER(19)";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return withParameter("NUMBER", parameter);
            case Types.VARCHAR:
                return withParameter("VARCHAR2", defaultIfEmpty(parameter, "255"));
            case Types.NVARCHAR:
                return withParameter("NVARCHAR2", defaultIfEmpty(parameter, "255"));
            case Types.TIME:
                return "DATE";
            case Types.VARBINARY:
                return withParameter("RAW", defaultIfEmpty(parameter, "255"));
            default:
                return super.columnType2SQL(i, parameter);
        }
    }

    @Override
    public boolean isUniqueViolationException(SQLException e) {
        return e.getErrorCode() == UNIQUE_CONSTRAINT_VIOLATED || super.isUniqueViolationException(e);
    }

    /**
     * 用 ROWNUM 分页, 旧版本 Oracle 也可用
     */
    @Override
    public String getLimitString(String sql, int offset, int limit) {
        String s = trimSQL(sql);
        if (limit <= 0 && offset <= 0) {
            return s;
        }
        if (offset <= 0) {
            // With only a limit, ROWNUM filters the wrapped query; for example, limit 10 gives
            // SELECT * FROM (sql) WHERE ROWNUM <= 10.
            return "SELECT * FROM (" + s + ") WHERE ROWNUM <= " + limit;
        }
        // With an offset, ROWNUM is captured as ROWNUM_ in an inner query, because ROWNUM cannot
        // be tested with > in the query that assigns it. For example, offset 20 and limit 10 cap
        // the inner query at 30 rows and keep rows 21 to 30.
        String inner = "SELECT ROW_.*, ROWNUM ROWNUM_ FROM (" + s + ") ROW_";
        if (limit > 0) {
            // The sum is taken as a long so that an offset plus limit near Integer.MAX_VALUE does
            // not overflow.
            inner += " WHERE ROWNUM <= " + ((long) offset + limit);
        }
        return "SELECT * FROM (" + inner + ") WHERE ROWNUM_ > " + offset;
    }

    @Override
    public String quartzDelegateClass() {
        return "com.fr.third.v2.org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
        return "SELECT 1 FROM DUAL";
    }
}
