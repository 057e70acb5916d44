/*
 * Builds an UPDATE that sets every added column through a ? placeholder and appends an optional
 * condition, then prepares it and binds values in order. Validation also requires at least one
 * column, so an empty update yields no statement and execute returns 0 rows.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update extends InsertOrUpdate {
	private Where where;

	public Update(Table table) {
		this(table, DialectFactory.getDefaultDialect());
	}

	public Update(Table table, Dialect dialect) {
		this(table, null, dialect);
	}

	public Update(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		
		this.where = where;
	}

	public boolean isUpdate() {
		return true;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	/**
	 * Static check also used by the instance validate; a null update, or one with no columns,
	 * fails.
	 */
	public static boolean validate(Update dml) {
		return dml != null && dml.getColumnCount() > 0;
	}
	
	protected boolean validate(Connection conn) {
		return super.validate(conn) && validate(this);
	}

	public PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
		int columnSize = this.getColumnCount();
		
		String[] sets = new String[columnSize];
		
		// Every added column is set, including columns with null values; unlike Insert, none are
		// skipped.
		for (int i = 0; i < columnSize; i++) {
			sets[i] = dialect.column2SQL(this.getColumnName(i)) + "=?"; 
		}
		
		String tableName = this.getTable().toStatementSQLString(dialect);
		String setsString = "";
		String condition = where == null ? "" : where.toStatementSQLString(dialect);
		
		StringBuffer setsbuf = new StringBuffer();
		setsbuf.append(' ');
		// Assignments are joined by commas and framed by spaces; columns a and b give "UPDATE t
		// SET a=?,b=? " followed by the condition text.
		for (int i = 0; i < sets.length; i++) {
			setsbuf.append(sets[i]);
			if (i < sets.length - 1) {
				setsbuf.append(',');
			}
		}
		setsbuf.append(' ');
		setsString = setsbuf.toString();
		
		String sqlStr = "UPDATE " + tableName + " SET" + setsString + condition;
		FineLoggerFactory.getLogger().debug(sqlStr);
		PreparedStatement ps = conn.prepareStatement(sqlStr.toString());
		
		// SET values take parameters 1 to columnSize in column order.
		for (int i = 0; i < columnSize; i++) {
            DBUtils.applyColumnTypeValue(dialect, conn, this.getTable(),
                    this.getColumnName(i), this.getColumnValue(i),
                    ps, i + 1,
                    this.getColumnType(i), this.getColumnValue(i));
		}
		
		// Condition parameters follow the SET ones; with 3 columns the first condition value is
		// parameter 4.
		if (where != null) {
			where.applyColumnTypeValue(dialect, conn, this.getTable(), ps, columnSize + 1);
		}

		return ps;
	}
	
	public int execute(Connection conn) throws SQLException {
		PreparedStatement ps = this.createPreparedStatement(conn);
		
		try {
			// Null means validation failed, reported as 0 rows.
			if (ps == null) {
				return 0;
			}

			return ps.executeUpdate();
		} finally {
			DBUtils.closeStatement(ps);
		}
	}
}
