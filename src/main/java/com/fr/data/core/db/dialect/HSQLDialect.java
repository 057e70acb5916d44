/*
 * HSQLDB dialect that reads generated keys with CALL IDENTITY(), pages with LIMIT and OFFSET, and
 * names the HSQLDB Quartz delegate. It validates connections against a system table and switches
 * referential integrity for the whole database.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * HSQLDB 方言, 内置配置数据库使用
 */
public class HSQLDialect extends DefaultDialect {

    public HSQLDialect() {
    }

    /**
     * 同一会话中最近一次插入生成的 identity 值
     */
    @Override
    public String getIdentitySelectString(String table, String primaryKey, int type) throws Exception {
        return "CALL IDENTITY()";
    }

    /**
     * HSQLDB 的 LIMIT ... OFFSET ... 分页
     */
    @Override
    public String getLimitString(String sql, int offset, int limit) {
        StringBuilder sb = new StringBuilder(trimSQL(sql));
        // Each clause is added only when its value is positive. For example, offset 20 and limit
        // 10 give "... LIMIT 10 OFFSET 20", while zero for both returns what trimSQL gives,
        // unpaged.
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
        return "com.fr.third.v2.org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
        return "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";
    }

    /**
     * 整个数据库的参照完整性开关
     */
    @Override
    public void setForeignKeyChecks(Connection conn, int value) {
        // Any value other than DISABLE_FOREIGN_KEY_CHECKS turns integrity back on. A failure is
        // only logged, so the caller is not told that the setting stayed as it was.
        String sql = value == Dialect.DISABLE_FOREIGN_KEY_CHECKS
                ? "SET DATABASE REFERENTIAL INTEGRITY FALSE"
                : "SET DATABASE REFERENTIAL INTEGRITY TRUE";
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
