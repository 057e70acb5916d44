/*
 * Builds an INSERT from the parent's column name, type and value lists plus a map of names to
 * expressions, then prepares the statement and binds its values. Plain columns become ?
 * placeholders that fillStatement binds in order; expression values are written into the SQL text
 * as given. generateSql records which column indexes got a placeholder, so binding skips the
 * columns that were dropped. No statement is made (null, 0 rows) when no column has a value that
 * is both non-null and non-empty.
 */
package com.fr.data.core.db.dml;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Insert extends InsertOrUpdate {
    /**
     * Maps a column name to a raw SQL value; the values go into the VALUES list as text and are
     * not bound.
     */
    private Map columnNameExpressionMap = new HashMap();
    
    public Insert(Table table) {
        this(table, DialectFactory.getDefaultDialect());
    }
    
    public Insert(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public boolean isUpdate() {
        return false;
    }

    public PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException {
        // generateSql fills this with the source index of each placeholder, so placeholder k maps
        // to the column at columnIndexList.get(k-1).
        IntList columnIndexList = new IntList();
        
        String sqlStr = generateSql(columnIndexList);
        if (sqlStr == null) {
            return null;
        }
        
        int validColumnsNum = 0;
        // Counts columns whose value is neither a dialect null nor an empty string; an empty
        // string counts as absent here even for types that skipColumn keeps.
        for (int i = 0, len = getColumnCount(); i < len; i++) {
            if (DBUtils.isNULL(this.getColumnValue(i), dialect) || StringUtils.isEmpty(this.getColumnValue(i).toString())) {
                continue;
            }
            validColumnsNum++;
        }

        for (Iterator iter = columnNameExpressionMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (DBUtils.isNULL(entry.getValue(), dialect) || StringUtils.isEmpty(entry.getValue().toString())) {
                continue;
            }
            validColumnsNum++;
        }

        // If every value is null or empty, no statement is prepared and execute reports 0 rows.
        if (validColumnsNum == 0) {
        	return null;
        }
        
        FineLoggerFactory.getLogger().debug(sqlStr.toString());
        
        PreparedStatement pst = conn.prepareStatement(sqlStr.toString());
        
        fillStatement(conn, columnIndexList, pst);
        
        return pst;
    }
    
    private String generateSql(IntList columnIndexList) {
        List columnList = new ArrayList();
        List valueList = new ArrayList();
        
        for (int i = 0, len = getColumnCount(); i < len; i++) {
            // A skipped column gets no name and no placeholder; for values A, null, B the SQL has
            // two ? marks and columnIndexList holds 0 and 2.
            if (skipColumn(i)) {
                continue;
            }

            columnList.add(dialect.column2SQL(this.getColumnName(i)));
            valueList.add("?");
            
            columnIndexList.add(i);
        }
        
        Iterator iter;
        for (iter = columnNameExpressionMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            
            columnList.add(dialect.column2SQL((String) entry.getKey()));
            // The expression's text goes straight into VALUES, next to the ? placeholders.
            valueList.add(entry.getValue());
        }
        
        // Nothing to insert: no plain column was kept and there is no expression.
        if (valueList.isEmpty()) {
        	return null;
        }
        
        int validColumnsNum = validColumnsNum(iter);
        
        if (validColumnsNum == 0) {
        	return null;
        }
        
		return "INSERT INTO " + this.getTable().toStatementSQLString(dialect) 
				+ " (" + StableUtils.join(columnList, ",") + ")"
				+ " VALUES (" + StableUtils.join(valueList, ",") + ")";
    }
    
    private void fillStatement(Connection conn, IntList columnIndexList, PreparedStatement pst) throws SQLException {
        for (int i = 0, len = columnIndexList.size(); i < len; i++) {
            // Parameter i+1 takes the value of the original column index, so binding follows the
            // placeholder order built in generateSql; for indexes 0 and 2, column 2 is bound to
            // parameter 2.
            int colIndex = columnIndexList.get(i);
            
			DBUtils.applyColumnTypeValue(dialect, conn, this.getTable(),  
					this.getColumnName(colIndex), this.getColumnValue(colIndex), 
                    pst,  i + 1, this.getColumnType(colIndex), this.getColumnValue(colIndex));
        }
    }
    
    /**
     * A column is left out when its value counts as null for the dialect, or when it is an empty
     * string of type LONGVARCHAR; empty strings of other types keep their placeholder.
     */
    private boolean skipColumn(int i) {
        if (DBUtils.isNULL(this.getColumnValue(i), dialect)) {
            return true;
        }
        if (this.getColumnValue(i) != null) {
            if (this.getColumnValue(i).toString().length() == 0) {
                if (this.getColumnType(i) == Types.LONGVARCHAR) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts plain columns and expressions whose value is neither null for the dialect nor an
     * empty string.
     */
    private int validColumnsNum(Iterator iter) {
        int validColumnsNum = 0;
        for (int i = 0, len = getColumnCount(); i < len; i++) {
            if (DBUtils.isNULL(this.getColumnValue(i), dialect) || StringUtils.isEmpty(this.getColumnValue(i).toString())) {
                continue;
            }
            validColumnsNum++;
        }

        for (iter = columnNameExpressionMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (DBUtils.isNULL(entry.getValue(), dialect) || StringUtils.isEmpty(entry.getValue().toString())) {
                continue;
            }
            validColumnsNum++;
        }
        return validColumnsNum;
    }

    public int execute(Connection conn) throws SQLException {
        PreparedStatement ps = this.createPreparedStatement(conn);

        try {
            // Null means validation or generation found nothing to insert, reported as 0 rows.
            if (ps == null) {
                return 0;
            }

            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }
}
