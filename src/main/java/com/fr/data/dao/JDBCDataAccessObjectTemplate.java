/*
 * Runs one database operation at a time on a connection, transaction flag and dialect that the
 * caller sets first. Each operation requires both connection and dialect, hands the work to
 * JdbcOperator, and then clears the connection field. Outside a transaction it also closes the
 * connection, so setConn must be called again before the next operation. An insert outside a
 * transaction gets its own commit and rollback. An insert that already carries an "id" value runs
 * with the table's triggers disabled.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.TriggerAction;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.log.FineLoggerFactory;

import java.io.Serializable;
import java.sql.Connection;

/**
 * 模板
 * 本类中数据库连接及操作转移到该类进行
 */
public class JDBCDataAccessObjectTemplate implements Serializable {
	/** 连接 */
	private Connection conn;

	/** 事务 */
	private boolean transaction = false;

	/** 方言 */
	private Dialect dialect;

	/**
	 * Helper-setter 得到自己的连接 将连接设置在自己的连接中
	 * 
	 * @param conn
	 *            连接
	 */
	public void setConn(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Helper-setter 设置事务
	 * 
	 * @param transaction
	 *            事务
	 */
	public void setTransaction(boolean transaction) {
		this.transaction = transaction;
	}

	/**
	 * 设置方言
	 * 
	 * @param dialect
	 *            方言
	 */
	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	/**
	 * 执行sql语句
	 * 
	 * @param s
	 *            需要执行的sql
	 * @throws java.lang.Exception
	 *             执行sql过程中抛出的异常
	 */
	public void execute(String s) throws Exception {
		this.checkConnectionAndDialect();

		try {
			JdbcOperator.execute(conn, s);
		} finally {
			// Outside a transaction the connection is closed after each call; inside one, it stays
			// open for the caller to commit and close.
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			// Always cleared, so a second call without a new setConn fails with "No Connection!".
			conn = null;
		}
	}

	/**
	 * 执行sql语句 返回查询结果
	 * 
	 * @param sql
	 *            需要进行执行的select语句
	 * @param rse
	 *            结果集的解析器
	 * @return 解析器从结果集得到的结果
	 * @throws java.lang.Exception
	 *             执行sql过程中抛出的异常
	 */
	public <T> T query(String sql, ResultSetExtractor<T> rse) throws Exception {
		checkConnectionAndDialect();

		try {
			return JdbcOperator.query(conn, sql, rse);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	public <T> T executeQuery(Select select, ResultSetExtractor<T> rse) throws Exception {
		// 检查连接和方言
		this.checkConnectionAndDialect();
		try {
			return JdbcOperator.executeQuery(conn, this.dialect, select, rse);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	/**
	 * 执行insert操作
	 * 
	 * @param insert
	 *            insert语句
	 * @param fetchIdentity
	 *            是否返回id
	 * @return 插入数据的id
	 * @throws java.lang.Exception
	 *             执行insert操作过程中抛出的异常
	 */
	public java.io.Serializable execute(Insert insert, boolean fetchIdentity)
			throws Exception {
		// 检查连接和方言
		this.checkConnectionAndDialect();

		// Outside a transaction the insert runs in its own unit: auto-commit off, commit, then the
		// previous auto-commit setting is restored.
		if (!transaction) {
			try {
				boolean isAutoCommit = conn.getAutoCommit();
				this.dialect.setAutoCommit(conn, false);

				// A non-null "id" value means the caller supplied the key, which selects the
				// trigger-disabling path and makes the returned id that supplied value.
				Serializable s = getSerializable(insert, fetchIdentity,
						insert.getColumnValueByName("id") != null);

				conn.commit();

				// The previous auto-commit setting is restored only on success; on failure the
				// connection is closed without restoring it.
				this.dialect.setAutoCommit(conn, isAutoCommit);

				return s;
			} catch (Exception e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);

				if (conn != null) {
					try {
						// A failing rollback is ignored so the original exception is the one
						// rethrown.
						conn.rollback();
					} catch (Exception e1) {
					}
				}
				throw e;
			} finally {
				DBUtils.closeConnection(conn);

				conn = null;
			}

		} else {
			// Inside a transaction nothing is committed or closed here, and the connection field
			// stays set after the insert.
			return getSerializable(insert, fetchIdentity,
					insert.getColumnValueByName("id") != null);
		}
	}

	private Serializable getSerializable(Insert insert, boolean fetchIdentity,
			boolean data2DBTrans) throws Exception {
		java.io.Serializable s;
		if (data2DBTrans) {
			// Triggers are disabled for this insert and re-enabled in the finally block, even when
			// the insert throws.
			this.dialect.notifyTriggerChange(conn, insert.getTable(),
					TriggerAction.DISABLE);

			try {
				s = JdbcOperator.execute(conn, this.dialect, insert, fetchIdentity,
						true);
			} finally {
				this.dialect.notifyTriggerChange(conn, insert.getTable(),
						TriggerAction.ENABLE);
			}

		} else {
			s = JdbcOperator.execute(conn, this.dialect, insert, fetchIdentity,
					false);
		}
		return s;
	}

	/**
	 * 执行sql操作
	 * 
	 * @param dml
	 *            要执行的语句
	 * @throws java.lang.Exception
	 */
	public void execute(DML dml) throws Exception {
		// 检查连接和方言
		this.checkConnectionAndDialect();

		try {
			JdbcOperator.execute(conn, this.dialect, dml);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	public int executeDelete(Delete delete) throws Exception {
		checkConnectionAndDialect();

		try {
			return JdbcOperator.executeDelete(conn, dialect, delete);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	public int executeUpdate(Update update) throws Exception {
		checkConnectionAndDialect();

		try {
			return JdbcOperator.executeUpdate(conn, dialect, update);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	/**
	 * 检查连接和方言
	 */
	private void checkConnectionAndDialect() {
		// Precondition for every operation: both setConn and setDialect must have been called
		// since the last operation cleared the connection.
		if (conn == null) {
			throw new RuntimeException("No Connection!");
		}
		if (dialect == null) {
			throw new RuntimeException("No Dialect!");
		}
	}

	/**
	 * 设置外键通不通
	 * 
	 * @param i
	 *            外键是否通
	 */
	public void setForeignKeyChecks(int i) {
		// Without a dialect the call does nothing.
		if (dialect == null) {
			return;
		}
		this.dialect.setForeignKeyChecks(conn, i);
	}
}
