/*
 * Builds and runs a DELETE for one table with an optional condition. The SQL is rendered from a
 * template, and the condition's values are bound starting at parameter 1. execute prepares and
 * runs the statement, closes it in a finally block, and returns 0 when validation fails.
 */
package com.fr.data.core.db.dml;

import com.fr.base.TemplateUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete extends AbstractDML {
    private Where where;

    public Delete(Table table) {
        this(table, DialectFactory.getDefaultDialect());
    }

    public Delete(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Delete(Table table, Where where, Dialect dialect) {
        super(table, dialect);

        this.setWhere(where);
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
        // With no condition the template's where slot becomes empty, so the statement is "DELETE
        // FROM t " and targets every row of the table.
        String sqlStr = TemplateUtils.render("DELETE FROM ${table} ${where}",
                new String[]{"table", "where"},
                new String[]{this.getTable().toStatementSQLString(dialect),
                        (where ==  null ? "" : where.toStatementSQLString(dialect))});
        FineLoggerFactory.getLogger().debug(sqlStr.toString());

        PreparedStatement ps = conn.prepareStatement(sqlStr);
        // The condition text carries the placeholders, so its values are bound right after
        // preparing, from index 1, because DELETE has no other parameters.
        if (where != null) {
            where.applyColumnTypeValue(dialect, conn, this.getTable(), ps, 1);
        }
        return ps;
    }

    public int execute(Connection conn) throws SQLException {
        PreparedStatement ps = this.createPreparedStatement(conn);

        try {
            // Null means validation failed (no connection or no table), so zero rows are reported.
            if (ps == null) {
                return 0;
            }

            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }
}
