/*
 * Adapts the default dialect to SQL Server syntax, error codes and type names, overriding only
 * what differs and handing every other case to super. getLimitString pages a query in one of two
 * ways. When only a row count is asked, it inserts TOP after the leading SELECT. Otherwise it
 * appends OFFSET/FETCH, first adding a placeholder ORDER BY when hasTopLevelOrderBy finds none
 * outside parentheses.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.tableObject.Column;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL Server 方言
 */
public class SQLServerDialect extends DefaultDialect {

    /**
     * 违反唯一约束 / 唯一索引的错误码
     */
    private static final int UNIQUE_CONSTRAINT_VIOLATED = 2627;
    private static final int UNIQUE_INDEX_VIOLATED = 2601;

    /**
     * Matches a leading SELECT or SELECT DISTINCT followed by whitespace, in any letter case, so
     * TOP can be spliced in right after the match.
     */
    private static final Pattern SELECT_HEAD = Pattern.compile("(?i)^\\s*select(\\s+distinct)?\\s");

    /**
     * Word boundaries keep it from matching inside longer words, such as "reorder by".
     */
    private static final Pattern ORDER_BY = Pattern.compile("(?i)\\border\\s+by\\b");

    public SQLServerDialect() {
    }

    @Override
    protected char openQuote() {
        return '[';
    }

    @Override
    protected char closeQuote() {
        return ']';
    }

    @Override
    public StringBuffer columnInit(StringBuffer busyLogic, Column column) {
        if (column != null && column.isSelfIncrease()) {
            // Only columns flagged as self-increasing get the identity clause; a null column
            // leaves the buffer unchanged.
            insertBeforeConstraint(busyLogic, " IDENTITY(1,1)");
        }
        return busyLogic;
    }

    @Override
    public String columnType2SQL(int i, String parameter) {
        switch (i) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "BIT";
            case Types.TINYINT:
                return "TINYINT";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "FLOAT";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                // The size parameter is not consulted for these types, so a CLOB of any declared
                // length becomes NVARCHAR(MAX).
                return "NVARCHAR(MAX)";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "VARBINARY(MAX)";
            default:
                return super.columnType2SQL(i, parameter);
        }
    }

    @Override
    public boolean isUniqueViolationException(SQLException e) {
        // The two SQL Server codes are checked before the inherited rules, which still decide for
        // any other error code.
        return e.getErrorCode() == UNIQUE_CONSTRAINT_VIOLATED || e.getErrorCode() == UNIQUE_INDEX_VIOLATED
                || super.isUniqueViolationException(e);
    }

    @Override
    public String getIdentitySelectString(String table, String primaryKey, int type) throws Exception {
        return "SELECT @@IDENTITY";
    }

    /**
     * 只取前几行用 TOP; 带偏移量时用 OFFSET/FETCH, 它要求有 ORDER BY
     */
    @Override
    public String getLimitString(String sql, int offset, int limit) {
        String s = trimSQL(sql);
        if (offset <= 0 && limit > 0) {
            Matcher matcher = SELECT_HEAD.matcher(s);
            if (matcher.find()) {
                // For example, "select distinct a from t" with limit 5 becomes "select distinct
                // TOP 5 a from t".
                return s.substring(0, matcher.end()) + "TOP " + limit + " " + s.substring(matcher.end());
            }
        }
        // With no offset and no limit there is nothing to page, so the query is returned as is; a
        // TOP request on a query that does not start with SELECT falls through to OFFSET/FETCH
        // below.
        if (offset <= 0 && limit <= 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s);
        if (!hasTopLevelOrderBy(s)) {
            // ORDER BY (SELECT NULL) meets the ORDER BY requirement without sorting by any column,
            // so the row order stays unspecified.
            sb.append(" ORDER BY (SELECT NULL)");
        }
        // A negative offset becomes 0. For example, offset 20 and limit 10 with no ORDER BY give
        // "... ORDER BY (SELECT NULL) OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY", and a limit of 0
        // leaves out FETCH.
        sb.append(" OFFSET ").append(Math.max(offset, 0)).append(" ROWS");
        if (limit > 0) {
            sb.append(" FETCH NEXT ").append(limit).append(" ROWS ONLY");
        }
        return sb.toString();
    }

    /**
     * Counts the parentheses before each match and returns true only for a match at depth 0, so
     * the ORDER BY in "(select a from t order by a) x" does not count.
     */
    private static boolean hasTopLevelOrderBy(String s) {
        Matcher m = ORDER_BY.matcher(s);
        while (m.find()) {
            int depth = 0;
            for (int i = 0; i < m.start(); i++) {
                char c = s.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                }
            }
            if (depth == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String quartzDelegateClass() {
        return "com.fr.third.v2.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }
}
