/*
 * Static JDBC helpers. They bind values into prepared statements through a dialect's type handlers
 * and map JDBC column types to the engine's type groups. They also read column names and types
 * from a table, query or stored procedure. Closing, committing and rolling back resources mostly
 * log SQL errors instead of throwing them. Null binding first asks the statement's own dialect
 * whether it handles the null, and only otherwise calls setNull. Other helpers look up configured
 * connections by name, re-put clones of all of them, and build file-based embedded HSQLDB
 * connections under the workspace path.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.base.key.check.accessold.DialectCheckAccessOLEKey;
import com.fr.data.core.db.dialect.base.key.check.accessold.DialectCheckAccessParameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.operator.DataOperator;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonCodeUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DB操作相关功能类
 */
public class DBUtils {

	/**
	 * Prefix of the ColumnMismatchException message; the text of the column value is appended to
	 * it.
	 */
	public static final String COLOMN_TYPE_PREFIX = "Fine-Engine_Write_Column_Type_Mismatch";
	
	private DBUtils() {

	}
	
    /**
     * 执行特殊值的操作
     * @param dialect 数据库方言
     * @param connection 连接
     * @param table 表
     * @param columnName 列名
     * @param columnValue 列值
     * @param preparedStatement insert/update所需的PreparedStatement
     * @param parameterIndex parameterIndex Index of the first parameter is 1, the second is 2, ...
     * @param sqlType SQL type code defined by java.sql.Types
     * @param value 值
     * @throws SQLException
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection connection, Table table,
			String columnName, final Object columnValue, PreparedStatement preparedStatement,
			int parameterIndex, int sqlType, Object value) throws SQLException {

        // A value counts as null when the dialect says so or when it equals Primitive.NULL; see
        // isNULL.
        if (isNULL(value, dialect)) {
			// When the dialect of the statement's connection reports true, setNull is skipped.
			if (isProcessSpecialNull(preparedStatement, sqlType, parameterIndex)) {
				return;
			}
            preparedStatement.setNull(parameterIndex, sqlType);
        } else {
        	// The handler is picked by the JDBC type code, so one value can be bound differently
        	// depending on the column type.
        	SQLTypeHandler typeHandler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(sqlType));
            try {
                typeHandler.setValue(preparedStatement, parameterIndex, value, sqlType);
            } catch (ColumnMismatchException ignore) {
				// The handler's exception is replaced by one whose message is the prefix plus the
				// column value, which names the value that failed.
				throw new ColumnMismatchException(DBUtils.COLOMN_TYPE_PREFIX + columnValue.toString());
            }
        }
    }

    
    
    
	/**
	 * 执行特殊值的操作
	 * 
	 * @param dialect 数据库方言
	 * @param preparedStatement
	 *            insert/update所需的PreparedStatement
	 * @param parameterIndex
	 *            parameterIndex Index of the first parameter is 1, the second is
	 *            2, ...
	 * @param sqlType
	 *            SQL type code defined by java.sql.Types
	 * @param value 值
	 * @throws SQLException
	 */
	public static void applyColumnTypeValue(Dialect dialect, PreparedStatement preparedStatement, int parameterIndex, int sqlType,
			Object value) throws SQLException {

		if (isNULL(value, dialect)) {
			if (isProcessSpecialNull(preparedStatement, sqlType, parameterIndex)) {
				return;
			}
			preparedStatement.setNull(parameterIndex, sqlType);
		} else {
			SQLTypeHandler typeHandler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(sqlType));
			// Same steps as the overload above, but a ColumnMismatchException from the handler
			// propagates unchanged.
			typeHandler.setValue(preparedStatement, parameterIndex, value, sqlType);
		}
	}

	private static boolean isProcessSpecialNull(PreparedStatement preparedStatement, int sqlType, int parameterIndex)
			throws SQLException {
		DialectCheckAccessParameter dcp = new DialectCheckAccessParameter(preparedStatement, sqlType, parameterIndex);
		// The dialect is derived from the statement's connection rather than taken from the
		// caller, so the check follows the database actually in use.
		Dialect d = DialectFactory.generateDialect(preparedStatement.getConnection());
		// Running the dialect under the OLE check key yields a Boolean; true makes both callers
		// skip setNull.
		return d.execute(DialectCheckAccessOLEKey.KEY, dcp).booleanValue();
	}

    /**
     * 数据库方言是否为空
     * @param value 值
     * @param dialect数据库方言
     * @return 空返回真
     */
    public static boolean isNULL(Object value, Dialect dialect) {
        // Either test alone is enough: a value the dialect does not treat as null still counts as
        // null if it equals Primitive.NULL.
        return dialect.isNULL(value) || ComparatorUtils.equals(Primitive.NULL, value);
    }

    /**
     * 得到列的公式类型
     * @param columnType 列的type
     * @return 公式类型
     */
    public static int getColumnFRType(int columnType) {
        // Groups are checked in this order: string, number, null, stream, boolean. The first match
        // wins, so a code listed in two arrays maps to the earlier group. A code found in no array
        // maps to FR_NULL.
        for (int i = 0; i < DBConstants.STRING_ARRAY.length; i++) {
            if (DBConstants.STRING_ARRAY[i] == columnType) {
                return DBConstants.FR_STRING;
            }
        }

        for (int i = 0; i < DBConstants.NUMBER_ARRAY.length; i++) {
            if (DBConstants.NUMBER_ARRAY[i] == columnType) {
                return DBConstants.FR_NUMBER;
            }
        }

        for (int i = 0; i < DBConstants.NULL_ARRAY.length; i++) {
            if (DBConstants.NULL_ARRAY[i] == columnType) {
                return DBConstants.FR_NULL;
            }
        }

        for (int i = 0; i < DBConstants.STREAM_ARRAY.length; i++) {
            if (DBConstants.STREAM_ARRAY[i] == columnType) {
                return DBConstants.FR_STREAM;
            }
        }

        for (int i = 0; i < DBConstants.BOOLEAN_ARRAY.length; i++) {
            if (DBConstants.BOOLEAN_ARRAY[i] == columnType) {
                return DBConstants.FR_BOOLEAN;
            }
        }
        return DBConstants.FR_NULL;
    }

    /**
     * 关闭数据库连接.
     *
     * @param connection 数据库连接
     */
    public static void closeConnection(Connection connection) {
		// Delegates to close(Connection), so a null or already closed connection is a no-op.
		close(connection);
    }
    
    /**
     * 关闭状态连接.
     *
     * @param stmt 状态连接
     */
    public static void close(Statement stmt) {
		try {
			if (stmt == null) {
				return;
			}
			// Any error from isClosed is swallowed and close is still attempted.
			try {
				if (stmt.isClosed()) {
					return;
				}
			} catch (Throwable ignore) {
			}
			stmt.close();
			stmt = null;
		} catch (SQLException ignored) {
			// Close failures are logged and never thrown.
			FineLoggerFactory.getLogger().error(ignored.getMessage(), ignored);
		}
    }
    
    /**
     * 关闭结果集连接
     *
     * @param rs 结果集
     */
    public static void close(ResultSet rs) {
		try {
			if (rs == null) {
				return;
			}
			try {
				if (rs.isClosed()) {
					return;
				}
			} catch (Throwable ignore) {
			}
			rs.close();
			rs = null;
		} catch (SQLException ignored) {
			FineLoggerFactory.getLogger().error(ignored.getMessage(), ignored);
		}
    }
    
    /**
     * 关闭连接.
     *
     * @param conn 连接.
     */
    public static void close(Connection conn) {
		try {
			if (conn == null) {
				return;
			}
			// Unlike the Statement and ResultSet overloads, an SQLException from isClosed here
			// goes straight to the log and close is skipped.
			if (conn.isClosed()) {
				return;
			}
			conn.close();
			conn = null;
		} catch (SQLException ignored) {
			FineLoggerFactory.getLogger().error(ignored.getMessage(), ignored);
		}
    }

    /**
     * 关闭状态
     * @param stmt 状态
     */
    public static void closeStatement(Statement stmt) {
		close(stmt);
    }

    /**
     *  关闭结果集.
     *
     * @param rs 结果集
     */
    public static void closeResultSet(ResultSet rs) {
		close(rs);
    }

    /**
     * 回滚
     * @param conn 数据库连接
     */
    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // Only manual-commit connections are rolled back. An auto-commit connection is just
            // logged, and rollback errors are logged rather than thrown.
            if (!conn.getAutoCommit()) {
                conn.rollback();
				FineLoggerFactory.getLogger().info("Rollback Successfully");
			} else {
				FineLoggerFactory.getLogger().info("Failed to rollback because of the connection is autoCommit");
			}
		} catch (SQLException ex) {
			FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Engine_Data_Rollback_Failed"), ex);
		}
    }

    /**
     * 检查列名
     *
     * @param connection
	 *           数据库连接
     * @param dialect
	 *           数据库方言
     * @param tablesOrProcedures
	 *           表名
     * @return 列名
     */
    public static String[] checkInColumnNames(Connection connection, Dialect dialect,
                                              String tablesOrProcedures) {
        try {
            // On SQLException the error is logged and an empty array is returned.
            ColumnInformation[] columnInformation = checkInColumnInformation(connection, dialect, tablesOrProcedures);
            String[] names = new String[columnInformation.length];
            for(int i = 0; i < columnInformation.length; i++) {
                names[i] = columnInformation[i].getColumnName();
            }
            return names;
        } catch (SQLException ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }

        return new String[0];
    }

	/**
	 * 检查列的类型,返回列名表名和数据库列的类型映射
	 * 
	 * @param connection 数据库连接
	 * @param dialect 数据库方言
	 * @param tablesOrProcedures 表名
	 * @return 列名-类型映射
	 */
    public static JSONObject checkInColumnTypeMap(Connection connection, Dialect dialect,
                                                  String tablesOrProcedures) {
        try {
               ColumnInformation[] columnInformation = checkInColumnInformation(connection, dialect, tablesOrProcedures);
               JSONObject jo = new JSONObject();
               for(int i = 0; i < columnInformation.length; i++) {
                       // Keys are column names and values are column types; a repeated column name
                       // keeps the last type put.
                       jo.put(columnInformation[i].getColumnName(), columnInformation[i].getColumnType());
               }
               return jo;
        } catch (Exception e) {
			// Any exception, not only SQLException, is logged and yields an empty object.
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			return new JSONObject();
        }
    }

	/**
	 * 某数据源名称是否已经存在对应的数据连接
	 * 
	 * @param dsName 数据名称
	 * @return 数据连接
	 */
    public static com.fr.data.impl.Connection checkDBConnection(String dsName) {
		DatasourceManagerProvider dbManager = DatasourceManager.getProviderInstance();

		String dbName;
		// Returns a new NameDatabaseConnection for the first configured name equal to dsName whose
		// connection is non-null. Returns null when no name matches, or when every match fails to
		// build.
		for (Iterator<?> i = dbManager.getConnectionNameIterator(); i.hasNext(); ) {
			dbName = (String) i.next();
			if (dbManager.getConnection(dbName) != null) {
                if(ComparatorUtils.equals(dsName, dbName)){
                    try {
						return new NameDatabaseConnection(dbName);
                    } catch (Exception ex) {
						FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requires a non-null connection. A stored-procedure call goes through the dialect's
     * remoteProcedureCall, which returns the statement and the result set as elements 0 and 1.
     * Other SQL is first rewritten by createSQL4Columns and, if that fails, run as given. The
     * result set and statement are closed in the finally block after the column information has
     * been read.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection connection, Dialect dialect,
                                                  String tablesOrProcedures) throws SQLException {
		if (connection == null) {
			throw new SQLException("Cannot connect to database!");
		}
		Statement stmt = null;
        ResultSet rs = null;

		String sql;

        try {
			sql = tablesOrProcedures;
            if (DBUtils.isProcedure(tablesOrProcedures)) {
                Object[] result = dialect.remoteProcedureCall(connection,
						tablesOrProcedures);
				stmt = (Statement) result[0];
                rs = (ResultSet) result[1];

                // Procedure columns are read from the result set the call produced, with the call
                // text passed as the SQL.
                return dialect.getColumnInformation(connection, rs, sql, "", "");
            } else {

                // sql优化
                try {
					stmt = connection.createStatement();
                	sql = dialect.createSQL4Columns(tablesOrProcedures);
                    rs = stmt.executeQuery(sql);

					return dialect.getColumnInformation(connection, rs, sql, "", "");
                } catch (Exception ignore) {
					// Any failure of the rewritten query closes its statement and reruns the
					// original SQL on a fresh statement; an error in that second run propagates.
					closeStatement(stmt);
                	stmt = connection.createStatement();
                    // 按常规write-in-db-range 写sql
                	sql = tablesOrProcedures;
                    rs = stmt.executeQuery(sql);

					return dialect.getColumnInformation(connection, rs, sql, "", "");
                }
            }
        } finally {
            closeResultSet(rs);
			closeStatement(stmt);
        }
    }


    /**
     * 转换编码
     * @param oldCharSetString 旧字符集
     * @param fromCharSet 来源字符集
     * @param toCharSet 目标字符集
     * @return 转换后的编码
     */
    public static String changeCharset(String oldCharSetString, String fromCharSet, String toCharSet) {
        // The argument order differs from CommonCodeUtils, which takes both charsets before the
        // text.
        return CommonCodeUtils.getNewCharSetString(fromCharSet, toCharSet, oldCharSetString);
    }

	/**
	 * 判定是否为存储过程
	 * 
	 * @param sql
	 *            以执行的语句
	 * @return 如果为存储过程返回 true
	 */
	public static boolean isProcedure(String sql) {
		if (sql == null)
			return false;

		// Spaces are removed and case is folded. For example, "{ call p(?) }" becomes "{CALLP(?)}"
		// and "{ ? = call f }" becomes "{?=CALLF}", and both match a prefix below.
		String simpleSQL = sql.replace(" ", "").toUpperCase();

		return simpleSQL.startsWith("{CALL") || simpleSQL.startsWith("{?=CALL");
	}

	/**
	 * 是否是存在的数据库表
	 * 
	 * @param connection
	 *            数据库连接
	 * @param tableName
	 *            表名
	 * @return 是则返回真
	 */
	public static boolean isExsitedTable(com.fr.data.impl.Connection connection, String tableName) {
		try {
			// Lists only tables, with no name pattern, and compares names case-insensitively
			// without regard to schema. Any failure is logged at info level and reported as false.
			TableProcedure tableProcedures[] = DataOperator.getInstance().getTableProcedure(
					connection, TableProcedure.TABLE, null);
			for (TableProcedure tp : tableProcedures) {
				if (tableName.equalsIgnoreCase(tp.getName())) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			FineLoggerFactory.getLogger().info(e.getMessage());
		}

		return false;
	}
	
	/**
	 * 刷新数据源
	 */
	public static void refreshDatabase() {
		DatasourceManagerProvider dbManager = DatasourceManager.getProviderInstance();

		String dbName;
		com.fr.data.impl.Connection dbConnection;
		for (Iterator<?> i = dbManager.getConnectionNameIterator(); i.hasNext(); ) {
			dbName = (String) i.next();
			dbConnection = dbManager.getConnection(dbName);
			try {
				// Each configured connection is put back under the same name as its own clone. A
				// connection that cannot be cloned keeps its existing entry.
				dbManager.putConnection(dbName, (com.fr.data.impl.Connection) dbConnection.clone());
			} catch (CloneNotSupportedException ignore) {
			}
		}
	}
    
    /**
     * 得到内嵌的HSQLDB的数据库连接
     * @param dbName 数据库名称
     * @param dbMode 数据库模式
     * @return 内嵌的数据库连接
     */
    public static com.fr.data.impl.Connection getEmbeddedDB(String dbName, int dbMode) {
		Map<String,Object> prop = new HashMap<String, Object>();
        // HSQLDB settings that the overload below appends to the JDBC URL as key=value pairs;
        // cached tables are stored in the database files on disk.
        prop.put("hsqldb.cache_size_scale", new Integer(8));
        prop.put("hsqldb.cache_scale", new Integer(8));
        prop.put("hsqldb.cache_file_scale", new Integer(8));
        prop.put("hsqldb.default_table_type", "cached");
        prop.put("hsqldb.applog", new Integer(0));
        
        DBCPConnectionPoolAttr cpa = new DBCPConnectionPoolAttr();
        // The pool opens 10 connections at start, keeps between 10 and 30 idle, allows 100 active
        // and waits up to 5000 ms for a free one.
        cpa.setInitialSize(10);
        cpa.setMaxActive(100);
        cpa.setMaxIdle(30);
        cpa.setMinIdle(10);
        cpa.setMaxWait(5000);

        return getEmbeddedDB(dbName, prop, dbMode, cpa);
    }
    
    public static com.fr.data.impl.Connection getEmbeddedDB(String name, Map prop, int mode, DBCPConnectionPoolAttr cpa) {
        String path = dealWithDBPath(name);

        // The file part joins the workspace path, the name and "db". Each property then adds
        // key=value followed by a semicolon, in map iteration order; for example,
        // {hsqldb.applog=0} adds ";hsqldb.applog=0;" after the path.
        String connectionURL = "jdbc:hsqldb:file:" + StableUtils.pathJoin(path, name, "db");
        if (prop != null){
            StringBuffer tempStr = new StringBuffer(";");
            for (Iterator iterator = prop.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                tempStr.append(entry.getKey()).append("=")
                        .append(entry.getValue()).append(";");
            }
            connectionURL += tempStr.toString();
        }
        // Connects through the bundled HSQLDB driver as user sa, pooled with the given attributes.
        com.fr.data.impl.Connection conn = ConnectionFactory.createDatabase(
                "com.fr.third.org.hsqldb.jdbcDriver",
                connectionURL,
                "sa",
                "",
                cpa);
        closeConnection(null);
        return conn;
    }

	private static String dealWithDBPath(String name){
        Workspace work = WorkContext.getCurrent();
        // With no current workspace, no files are prepared.
        if (work == null) {
            return "";
        }

        // In a WAR deployment, db.data and db.script are copied from workspace resources into a
        // directory named after the database under the workspace path. This happens only when that
        // directory does not exist yet. Copy failures are logged and the path is still returned.
        if (WorkContext.getCurrent().isWarDeploy()) {
            try {
				File embeddedDBDirectory = new File(StableUtils.pathJoin(work.getPath(), name));
                if (!embeddedDBDirectory.exists()) {
                    IOUtils.copy(new ByteArrayInputStream(WorkContext.getWorkResource().readFully(StableUtils.pathJoin(name, "db.data"))), "db.data", embeddedDBDirectory);
                    IOUtils.copy(new ByteArrayInputStream(WorkContext.getWorkResource().readFully(StableUtils.pathJoin(name, "db.script"))), "db.script", embeddedDBDirectory);
                }
             } catch (Exception ex) {
				FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
             }
         }

        return work.getPath();
    }

	public static void commitConnections(Map<String,java.sql.Connection> connectionMap) throws Exception {
		// A null or empty map does nothing.
		if (connectionMap == null || connectionMap.isEmpty())
			return;

        // 提交错误的话全部回滚
		for (Iterator<Map.Entry<String, java.sql.Connection>> iterator = connectionMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, java.sql.Connection> entry = iterator.next();
			java.sql.Connection conn = entry.getValue();

			try {
				// Null or closed connections are skipped; the finally block still calls
				// closeConnection, which ignores them.
				if (conn == null || conn.isClosed()) {
					continue;
				}
				try {
					// Auto-commit connections have already committed each statement, so only
					// manual-commit connections are committed here.
					if (!conn.getAutoCommit()) {
						conn.commit();
					} 
				} catch (SQLException ex) {
					// A failed commit, or a failed getAutoCommit, rolls back this connection and
					// every remaining one, closes the remaining ones, then throws. Connections
					// committed earlier in the loop stay committed.
					DBUtils.rollback(conn);
					while (iterator.hasNext()) {
						java.sql.Connection restConn = iterator.next().getValue();
						DBUtils.rollback(restConn);// 全部回滚
						DBUtils.closeConnection(restConn);
					}

					throw new Exception("Could not commit to Database : " + entry.getKey() + "\n"
							+ ex.getMessage(), ex);
				}
			} catch (SQLException e) {
				// Only an SQLException from isClosed reaches here; it is logged and the loop
				// continues. The Exception thrown above is not an SQLException, so it escapes
				// after finally closes this connection.
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			} finally {
				DBUtils.closeConnection(conn);
			}
		}
	}
}
