/*
 * Reads one column of a named database table through a configured data source. It returns either
 * all of the column's values as an FArray or the value in a single 1-based row. run checks the
 * argument count and extracts the optional row. records then opens a JDBC connection, confirms the
 * table exists, resolves the column to a real column name and queries only that column. Helpers
 * log failures and return null, and release closes the result set, statement and connection once
 * the query has run.
 */
package com.fr.function;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Returns the data in the data column of the data table
 * 
 * RECORDS(数据源名, 表名, 列名或列号, [行])
 * 
 */
@RestrictScript
public class RECORDS extends AbstractFunction {

	/**
	 * This is the argument count that carries a row number.
	 */
	private static final int FOUR_ARG = 4;
	
	/*
	 *@param 参数 1）数据源名 2）表名，3）要取数的列，第4个参数：要取的行号
	 */
    public Object run(Object[] args) {
    	
    	if (args.length < 3 || args.length > 4) {
    		
			return Primitive.ERROR_NAME;
		}

    	String dsName = args[0].toString();
        String tableName = args[1].toString();
        
        Object column = args[2];
        
        Object row = null;
        // A value of -1 means the whole column is returned; a fourth argument that is not an
        // Integer also leaves it at -1.
        int rowIndex = -1;
        if (args.length == FOUR_ARG) {
        	
        	row = args[3];
    		if (row instanceof Integer) {
    			rowIndex = Integer.parseInt(row.toString());
    		}
        }
        
    	return records(dsName, tableName, column, rowIndex);
    	
    }

    /*
     * 根据列号或名取得数据
     */
    private Object records(String dsName, String tableName, Object column, int rowIndex){

    	// This array is returned empty when nothing is collected or when the requested row does
    	// not exist.
    	FArray columnValues = new FArray();
    	
    	if (column == null || tableName == null || dsName == null) {
    		
    		return Primitive.NULL;
    	}
    	
    	// The data source is looked up by name, and an unknown name yields Primitive.NULL.
    	Connection connection = DatasourceManager.getProviderInstance().getConnection(dsName);
    	
    	if (connection == null) {
    		
    		return Primitive.NULL;
    	}
    	
    	java.sql.Connection sqlConn = this.getConnection(connection);
    	if (!DBUtils.isExsitedTable(connection, tableName)) {
    		
    		// Each early return here must close the connection itself, because the finally block
    		// below has not been reached yet.
    		DBUtils.closeConnection(sqlConn);
    		return Primitive.NULL;
    	}
    	
    	String sql = "";
        String[] columnNames = null;
        int columnIndex = 0;
    	// An Integer column is a 1-based position into the names read from a select * on the
    	// table, so column 2 selects columnNames[1].
    	if (column instanceof Integer) {
    		
    		//column是列号 
            sql = "select * from " + tableName;
            columnIndex = Integer.parseInt(column.toString());
            columnNames = DBUtils.checkInColumnNames(sqlConn, DialectFactory.generateDialect(sqlConn), sql);
            if (columnIndex < 1 || columnIndex > columnNames.length) {
            	DBUtils.closeConnection(sqlConn);
            	return Primitive.NULL;
            }
            sql = "select " + columnNames[columnIndex - 1] + " from " + tableName;
    	} else {
    		
    		//column是列名 
            sql = "select * from " + tableName;
            columnNames = DBUtils.checkInColumnNames(sqlConn, DialectFactory.generateDialect(sqlConn), sql);
            // A text column name is trimmed and matched case-insensitively, and the database's own
            // spelling is used in the query.
            String columnName = this.matchColumnName(columnNames, column.toString());
            if (columnName == null) {
            	DBUtils.closeConnection(sqlConn);
            	return Primitive.NULL;
            }
            sql = "select " + columnName + " from " + tableName;
    	}
        
    	PreparedStatement pstm = this.getPreparedStatement(sqlConn, sql);
    	ResultSet rs = this.getResultSet(pstm);

        try {
        	
        	// A negative index collects every row; otherwise only the requested row is read.
        	if (rowIndex < 0) {
        		
        		this.addColumnValue(column, columnValues, columnNames, columnIndex, rs);
			} else {
				
				// Returning inside the try still runs the finally block, so the connection is
				// released on this path too.
				return this.dealRowColumnValue(column, rowIndex, columnValues, columnNames,
						columnIndex, rs);
			}
        	
		} catch (SQLException e) {
			// A read error is logged, and whatever was collected so far is returned.
			log(e.getMessage(), e);
		} finally {
			
			this.release(sqlConn, pstm, rs);
		}
        
    	return columnValues;
    	
    }
    
    /*
     * 对第几行的情况进行处理
     */
	private Object dealRowColumnValue(Object column, int rowIndex, FArray columnValues,
			String[] columnNames, int columnIndex, ResultSet rs) throws SQLException {
		
		int i = 0;
		// Rows are counted from 1, so row 3 returns the value after the third call to next(). If
		// the table has fewer rows, the empty array is returned.
		while (rs.next()) {
			
			i++;
			if (i == rowIndex) {
				
				return column instanceof Integer ? rs.getObject(columnNames[columnIndex - 1]): rs.getObject(column.toString());
			}
		}
		
		return columnValues;
	}

	/**
	 * Returns null when no name matches, which records turns into Primitive.NULL.
	 */
	private String matchColumnName(String[] columnNames, String name) {
		if (columnNames == null) {
			return null;
		}
		String trimmed = name.trim();
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i] != null && columnNames[i].equalsIgnoreCase(trimmed)) {
				return columnNames[i];
			}
		}
		return null;
	}

	/**
	 * Resources are closed in the reverse order of opening: result set, then statement, then
	 * connection.
	 */
	private void release(java.sql.Connection sqlConn, PreparedStatement pstm, ResultSet rs){
		
		DBUtils.closeResultSet(rs);
		DBUtils.closeStatement(pstm);
		DBUtils.closeConnection(sqlConn);
	}
    
    /*
     * 对column每一列的值进行处理
     */
	private void addColumnValue(Object column, FArray columnValues,
			String[] columnNames, int columnIndex, ResultSet rs) throws SQLException {
		
		while (rs.next()) {
			
			columnValues.add(column instanceof Integer ? rs.getObject(columnNames[columnIndex - 1]): rs.getObject(column.toString()));
		}
		
	}
    
    /**
     * A failed query is logged and null is returned instead of an exception.
     */
    private ResultSet getResultSet(PreparedStatement pstm){
    	
    	ResultSet rs = null;
    	try {
			rs = pstm.executeQuery();
		} catch (SQLException e) {
			
			log(e.getMessage(), e);
		}
    	
    	return rs;
    }
    
    private PreparedStatement getPreparedStatement(java.sql.Connection sqlConn, String sql){
    	
    	PreparedStatement pstm = null;
    	
    	try {
			pstm = sqlConn.prepareStatement(sql);
		} catch (SQLException e) {
			log(e.getMessage(), e);
		}
    	
    	return pstm;
    }
    
    /**
     * Opens a new JDBC connection from the configured data source, and returns null after logging
     * if that fails.
     */
    private java.sql.Connection getConnection(Connection connection){
    	
    	java.sql.Connection conn = null;
		try {
			conn = connection.createConnection();
		} catch (Exception e) {
			log(e.getMessage(), e);
		}
		
    	return conn;
    }
 
    public Function.Type getType(){
    	
    	return Function.REPORT;
    }
}
