/*
 * Builds and prepares an ALTER TABLE ... ADD statement for one column; the column renders its own
 * clause for the dialect and connection.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AddColumn extends AbstractDML {
	private Column column = null;

	public AddColumn(Table table, Column column, Dialect dialect) {
		super(table, dialect);

		this.column = column;
	}

	protected PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
		String sqlStr = this.toStatementSQLString(dialect, conn);
		FineLoggerFactory.getLogger().debug(sqlStr.toString());
		return conn.prepareStatement(sqlStr);
	}

	/**
	 * Returns null when the table or column is missing. With table t and column c, this gives
	 * "ALTER TABLE t ADD " followed by c's own SQL, where t is the dialect's rendering of the
	 * table.
	 */
	public String toStatementSQLString(Dialect dialect, Connection conn) {
		if (getTable() == null) {
			return null;
		}

		if (column == null) {
			return null;
		}

		String tableName = getTable().toStatementSQLString(dialect);
		StringBuffer sb = new StringBuffer("ALTER TABLE ");
		sb.append(tableName).append(" ADD ");
		sb.append(column.toSQL(dialect, conn, tableName));
		return sb.toString();
	}
}
