/*
 * Runs a plain SQL query directly on the given statement as a timeout-bound task, with no dialect
 * involved.
 */
package com.fr.data.impl.restriction;

import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.sql.ResultSet;
import java.sql.Statement;

public class RowCountQueryExecution extends BaseQueryTimeoutExecution<ResultSet> {
    private String sql;
    private NameSpace nameSpace;

    public RowCountQueryExecution(NameSpace nameSpace, Statement statement, String sql) {
        super.setStatement(statement);
        this.nameSpace = nameSpace;
        this.sql = sql;
    }

    @Override
    public ResultSet execute() throws Exception{
        // Installs the name space on the pool thread that runs the query.
        Calculator.putThreadSavedNameSpace(this.nameSpace);
        return this.getStatement().executeQuery(sql);
    }
}
