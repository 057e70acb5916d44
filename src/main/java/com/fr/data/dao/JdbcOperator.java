/*
 * Static JDBC helpers used by the DAO template. Plain SQL strings run on a Statement that is
 * handed to a callback, and a query's ResultSet goes to a ResultSetExtractor. Select, Insert,
 * Update, Delete and other DML objects are first adapted with applyDialect and then run as
 * PreparedStatements. Every statement and result set opened here is closed in a finally block,
 * while the connection is never closed, so the caller keeps ownership of it. Inserts can also
 * return the row's id, either the supplied one or one read back through the dialect's identity
 * query.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 *  基于JDBC的DAO操作，自成一体
 * 
 */
public class JdbcOperator {
	
    /**
     *  executes JDBC,执行语句，而非查询
     * 
     * @param connection 连接
     * @param s sql语句
     * @throws java.lang.Exception
     */
    public static void execute(Connection connection, final String s) throws Exception {
    	// The boolean returned by Statement.execute is ignored and the callback returns null.
    	execute(connection, new StatementCallback() {
			@Override
			public Object doInStatement(Statement statement) throws Exception {
				statement.execute(s);
        		return null;
			}
    	});
        
    }
    
    
    /**
     *  执行查询语句并解析结果集
     * 
     * @param connection 连接
     * @param sql sql语句
     * @param rse 结果集的解析器
     * @throws java.lang.Exception
     */
    public static <T> T query(Connection connection, final String sql, final ResultSetExtractor<T> rse) throws Exception {
    	return execute(connection, new StatementCallback<T>() {
	    	@Override
	    	public T doInStatement(Statement statement) throws Exception {
	    		ResultSet rs = null;
				// The ResultSet is closed here, before the shared helper closes the statement, so
				// the extractor must read everything it needs inside extractData.
				try {
					rs = statement.executeQuery(sql);
					return rse.extractData(rs);
				} finally {
					DBUtils.closeResultSet(rs);
				}
	    	}
    	});
    }
    
    
	/**
     * 创建Statement并交给回调处理
     * 
     * @param <T>
     * @param connection Connection
     * @param generator Statement回调
     * @throws java.lang.Exception
     */
    private static <T> T execute(Connection connection, StatementCallback<T> generator) throws Exception {
    	
		// Checked before creating a statement, so every string-based call fails the same way
		// without a connection.
		if (connection == null) {
            throw new RuntimeException("No Connection!");
        }

        Statement statement = null;
        try {
            statement = connection.createStatement();

        	return generator.doInStatement(statement);

        } finally {
            // Only the statement is closed; the connection stays open for the caller.
            DBUtils.closeStatement(statement);
        }
    }

    /**
     *  使用PreparedStatement进行查找
     * 
     * @param connection 数据库连接
     * @param dialect 方言
     * @param select 查找语句
     * @param rse 结果集的解析器
     * @throws java.lang.Exception
     */
    public static <T> T executeQuery(Connection connection, Dialect dialect, Select select, ResultSetExtractor<T> rse)
            throws Exception {
    	if (connection == null || dialect == null) {
            throw new RuntimeException("No Connection or dialect!");
        }

        //生成 sql
        ResultSet res = null;
        PreparedStatement preStatement = null;
        try {
            // The dialect turns the generic Select into a database-specific one before the
            // prepared statement is built.
            Select select2 = (Select) select.applyDialect(dialect);

            preStatement = select2.createPreparedStatement(connection);
            
            res = preStatement.executeQuery();
            
            // The result set and statement are closed after extraction in the finally block, so
            // the extractor must not keep the ResultSet.
            return rse.extractData(res);

        } finally {
            DBUtils.closeResultSet(res);
            DBUtils.closeStatement(preStatement);
        }
    }

    /**
     *  插入语句
     * 
     * @param connection 数据库连接
     * @param dialect 方言
     * @param insert insert
     * @param fetchIdentity 是否返回插入对象的id
     * @param idProvided 被插入的对象是否已经有id，没有的话需要从数据库中获取
     * @return 对象对应的id
     * @throws java.lang.Exception
     */
    public static java.io.Serializable execute(Connection connection, Dialect dialect, Insert insert, boolean fetchIdentity, boolean idProvided) throws Exception {
        PreparedStatement preStatement = null;
        try {
        	Insert insertSql = (Insert) insert.applyDialect(dialect);
        	
            preStatement = insertSql.createPreparedStatement(connection);
            // A null statement is turned into a RuntimeException instead of a NullPointerException
            // at executeUpdate.
            if(preStatement == null) {
            	throw new RuntimeException("Can not create statement from connection!");
            }
            
            preStatement.executeUpdate();
            
            java.io.Serializable ser = null; 
            // When fetchIdentity is false the method returns null.
            if(fetchIdentity) {
                if(!idProvided) {
                	PreparedStatement ps = null;
                	
                	try {
                		// The id is read back with the dialect's identity query for this table's
                		// "id" column as BIGINT, and returned as a Long.
                		ps = connection.prepareStatement(dialect.getIdentitySelectString(insertSql.getTable().getName(), "id", Types.BIGINT));
                    	     
                    	ser = getIdentifier(ps.executeQuery(), Long.class);
                    	
                	} finally {
                		DBUtils.closeStatement(ps);
                	}
                    
                } else {
                	// The id that was already supplied in the insert's "id" column is returned
                	// without querying the database.
                	ser = (java.io.Serializable)insertSql.getColumnValueByName("id");
                }
            }

			return ser;
        } finally {
            DBUtils.closeStatement(preStatement);
        }
    }

    /**
     * 执行DML操作
     * 
     * @param connection 数据库连接
     * @param dialect 方言
     * @param dml 要执行的语句
     * @throws java.lang.Exception
     */
    public static void execute(Connection connection, Dialect dialect, DML dml) throws Exception {
    	// The update count is not requested, so the -1 from the helper is dropped.
    	execute(connection, dialect, dml, false);
    }

    /**
     *  执行语句
     * 
     * @param connection 数据库连接
     * @param dialect 方言
     * @param dml 要执行的语句
     * @param returnUpdateCount 是否返回更新的行数，否则返回-1
     * @throws java.lang.Exception
     */
    private static int execute(Connection connection, Dialect dialect, DML dml, boolean returnUpdateCount) throws Exception {
        PreparedStatement preStatement = null;
        try {
            preStatement = dml.applyDialect(dialect).createPreparedStatement(connection);
            if(preStatement == null) {
            	throw new RuntimeException("Can not create statement from connection!");
            }
            
            // With returnUpdateCount the affected row count is returned, for example 3 when an
            // update matches three rows; otherwise execute is used and -1 returned.
            if(returnUpdateCount) {
            	return preStatement.executeUpdate();
            } else {
            	preStatement.execute();
            	
            	return -1;
            }

        } finally {
            DBUtils.closeStatement(preStatement);
        }
    }

    /**
     * 删除数据库里的数据
     * 
     * @param connection 数据库连接
     * @param dialect 方言
     * @param delete delete语句
     * @return 删除的行数
     * @throws java.lang.Exception
     */
    public static int executeDelete(Connection connection, Dialect dialect, Delete delete) throws Exception {
    	// Returns the number of rows deleted.
    	return execute(connection, dialect, delete, true);
    }

    /**
     * Update数据库里已经存在的数据
     * 
     * @param connection 数据库连接
     * @param dialect 方言
     * @param update update语句
     * @return 更新的行数
     * @throws java.lang.Exception
     */
    public static int executeUpdate(Connection connection, Dialect dialect, Update update) throws Exception {
        // Returns the number of rows updated.
        return execute(connection, dialect, update, true);
    }

    /**
     *  得到的Identity
     * 
     * @param res 结果集
     * @param cls 类型
     * @return 对象
     * @throws java.sql.SQLException
     */
    private static java.io.Serializable getIdentifier(ResultSet res, Class cls)
            throws SQLException {
        // Only column 1 of the first row is read; an empty result throws a RuntimeException.
        if (!res.next()) {
            throw new RuntimeException("No Idetity");
        }

        // Long, Integer, Short and String are supported; in this code the only caller passes
        // Long.class.
        if (cls == Long.class) {
            return new Long(res.getLong(1));
        } else if (cls == Integer.class) {
            return new Integer(res.getInt(1));
        } else if (cls == Short.class) {
            return new Short(res.getShort(1));
        } else if (cls == String.class) {
            return res.getString(1);
        } else {
            throw new RuntimeException("this id generator generates long, integer, short or string");
        }
    }

}
