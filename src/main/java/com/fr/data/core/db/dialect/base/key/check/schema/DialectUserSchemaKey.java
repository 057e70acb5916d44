/*
 * Reads the current database user by running "select user from dual" on the parameter's connection
 * and returns it as the schema name.
 */
package com.fr.data.core.db.dialect.base.key.check.schema;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 获取schema
 */
public class DialectUserSchemaKey extends DialectResultKey<DialectUserSchemaParameter, String> {
    public static final DialectUserSchemaKey KEY = new DialectUserSchemaKey();

    @Override
    public String execute(DialectUserSchemaParameter parameter, Dialect dialect) {
        Connection conn = parameter.getConnection();
        // Stays empty if the query fails or returns no rows. Errors are logged rather than thrown,
        // so callers must handle an empty result.
        String user = "";
        String sql = "select user from dual";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            // If several rows come back, the last one overwrites the earlier ones.
            while (rs.next()) {
                user = rs.getString("user");
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            // The result set is closed before its statement. The connection is left open because
            // it belongs to the caller.
            DBUtils.close(rs);
            DBUtils.close(ps);
        }
        return user;
    }
}
