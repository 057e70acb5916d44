/*
 * MySQL and MariaDB dialect: backtick quoting, AUTO_INCREMENT for self-increasing columns, and
 * MySQL type names for several JDBC types. It treats error 1062 as a unique violation, reads keys
 * with LAST_INSERT_ID(), pages with LIMIT offset,count and switches foreign key checks per
 * session.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.tableObject.Column;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * MySQL (及 MariaDB) 方言
 */
public class MySQLDialect extends DefaultDialect {

    /**
     * MySQL 违反唯一约束的错误码
     */
    private static final int DUPLICATE_ENTRY = 1062;

    public MySQLDialect() {
    }

    @Override
    protected char openQuote() {
        return '`';
    }

    @Override
    protected char closeQuote() {
        return '`';
    }

    @Override
    public StringBuffer columnInit(StringBuffer busyLogic, Column column) {
        // Only appends to the given buffer; a null or non-increasing column leaves it as it was.
        if (column != null && column.isSelfIncrease()) {
            busyLogic.append(" AUTO_INCREMENT");
        }
        return busyLogic;
    }

    @Override
    public String columnType2SQL(int i, String parameter) {
        // Types not listed here, such as VARCHAR or INTEGER, get the default dialect's SQL type.
        switch (i) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "BIT";
            case Types.TINYINT:
                return "TINYINT";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "LONGTEXT";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "LONGBLOB";
            default:
                return super.columnType2SQL(i, parameter);
        }
    }

    @Override
    public boolean isUniqueViolationException(SQLException e) {
        // The default check still runs, so whatever the parent already recognises as a unique
        // violation keeps counting.
        return e.getErrorCode() == DUPLICATE_ENTRY || super.isUniqueViolationException(e);
    }

    @Override
    public String getIdentitySelectString(String table, String primaryKey, int type) throws Exception {
        return "SELECT LAST_INSERT_ID()";
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        StringBuilder sb = new StringBuilder(trimSQL(sql));
        if (limit > 0) {
            // MySQL's LIMIT takes the offset first, then the row count. For example, offset 20 and
            // limit 10 give "LIMIT 20,10", and a negative offset is clamped to 0.
            sb.append(" LIMIT ").append(Math.max(offset, 0)).append(',').append(limit);
        } else if (offset > 0) {
            // MySQL 没有单独的 OFFSET, 用最大行数表示"直到最后"
            sb.append(" LIMIT ").append(offset).append(',').append(Long.MAX_VALUE);
        }
        return sb.toString();
    }

    /**
     * 当前会话的外键检查开关
     */
    @Override
    public void setForeignKeyChecks(Connection conn, int value) {
        // The setting holds only for this session, so it must run on the same connection as the
        // statements it should cover. Errors are logged, not thrown.
        String sql = value == Dialect.DISABLE_FOREIGN_KEY_CHECKS ? "SET FOREIGN_KEY_CHECKS = 0" : "SET FOREIGN_KEY_CHECKS = 1";
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.close(stmt);
        }
    }
}
