/*
 * Runs a prepared stored-procedure call as a timeout-bound task and returns whether the first
 * result is a ResultSet. It keeps its own CallableStatement and overrides cancel and clear4Timeout
 * to act on it. Here clear4Timeout only closes the statement and runs no cleanup hook.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.restriction.BaseQueryTimeoutExecution;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class StoreProcedureExecution extends BaseQueryTimeoutExecution<Boolean> {
    private CallableStatement statement;
    private NameSpace nameSpace;

    public StoreProcedureExecution(NameSpace nameSpace, CallableStatement statement) {
        this.nameSpace = nameSpace;
        this.statement = statement;
    }

    @Override
    public Boolean execute() throws SQLException {
        Calculator.putThreadSavedNameSpace(nameSpace);
        return this.statement.execute();
    }

    @Override
    public void cancel() throws Exception{
        statement.cancel();
    }

    @Override
    public void clear4Timeout()  {
        DBUtils.close(statement);
    }
}
