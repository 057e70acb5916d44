/*
 * Base for the SQL statement builders here: each holds a target table and a dialect, and prepares
 * a statement only after validate passes. Subclasses supply the SQL text and parameter binding.
 * applyDialect returns a copy that uses another dialect.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 所有DML都继承这个类.
 */

public abstract class AbstractDML implements DML, Cloneable {
    private Table table;

    protected Dialect dialect;
    
    protected AbstractDML(Table table, Dialect dialect) {
        this.setTable(table);
        
        // A null dialect is replaced by the default here, so subclasses can use the field without
        // checking it.
        this.dialect = (dialect == null) ? DialectFactory.getDefaultDialect() : dialect;
    }
    


    /**
     * 必须进行复制，复制修改dialect后的对象与原来的对象不是同一个。
     */
    public DML applyDialect(Dialect dialect) {

        AbstractDML newDML = null;
        try {
            // Object.clone makes a shallow copy, so the copy shares the table and any lists with
            // this object; only the dialect set below can differ.
            newDML = (AbstractDML) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null argument keeps the copied dialect, but the result is still a separate object.
        if (dialect != null) {
            newDML.dialect = dialect;
        }

        return newDML;
    }
    
    public void setTable(Table table) {
        this.table = table;
    }
    
    public Table getTable() {
        return table;
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // Returns null rather than throwing when the connection or table is missing; the execute
        // methods turn that null into a count of 0.
        if (validate(conn)) {
            return createPreparedStatementByValidatedParameters(conn);
        }
        
        return null;
    }
    
    protected boolean validate(Connection conn) {
        return conn != null && table != null;
    }
    
    protected abstract PreparedStatement createPreparedStatementByValidatedParameters(Connection conn) throws SQLException;
}
