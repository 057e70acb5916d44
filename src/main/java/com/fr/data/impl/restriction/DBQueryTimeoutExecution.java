/*
 * Runs one SQL query through a database dialect as a timeout-bound task and returns its ResultSet.
 * The statement is handed to the base class, so timeout cancellation and closing act on it.
 */
package com.fr.data.impl.restriction;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBQueryTimeoutExecution extends BaseQueryTimeoutExecution<ResultSet> {
    private Dialect dialect;
    private Connection connection;
    private String sql;
    private NameSpace nameSpace;
    public DBQueryTimeoutExecution(NameSpace nameSpace, Dialect dialect, Connection conn, Statement statement, String sql) {
        super.setStatement(statement);
        this.nameSpace = nameSpace;
        this.dialect = dialect;
        this.connection = conn;
        this.sql = sql;
    }

    @Override
    public ResultSet execute() throws Exception {
        // The query runs on the executor's pool thread, so the caller's name space is installed
        // there first.
        Calculator.putThreadSavedNameSpace(nameSpace);
        return dialect.executeQuery(getStatement(), sql, connection);
    }
}
