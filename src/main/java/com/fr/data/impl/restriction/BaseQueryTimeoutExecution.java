/*
 * Holds the shared state of a timeout-bound query task that TimeoutExecutor runs: a timeout in
 * milliseconds, a JDBC statement, a stored exception and a cleanup hook. When the wait times out,
 * the executor calls cancel and then clear4Timeout, and both act on the statement given to
 * setStatement.
 */
package com.fr.data.impl.restriction;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.TimeoutExecution;
import com.fr.log.FineLoggerFactory;

import java.sql.Statement;
import java.util.concurrent.TimeUnit;

public abstract class BaseQueryTimeoutExecution<T> implements TimeoutExecution<T> {
    /**
     * Defaults to Long.MAX_VALUE milliseconds, so without setTimeout the wait is effectively
     * unbounded.
     */
    private long time = Long.MAX_VALUE;
    private Exception exception;
    private Statement statement;
    private ActionAfterTimeout action4Timeout = ActionAfterTimeout.EMPTY;

    @Override
    public void cancel() throws Exception{
        statement.cancel();
    }

    @Override
    public void clear4Timeout()  {
        try {
            // A failing hook is only logged, and the finally block still closes the statement.
            getClearAction4Timeout().doAction();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }finally {
            DBUtils.close(statement);
        }
    }

    protected Statement getStatement(){
        return this.statement;
    }

    protected void setStatement(Statement statement){
        this.statement = statement;
    }

    @Override
    public long getTimeout() {
        return this.time;
    }

    @Override
    public void setTimeout(long timeout, TimeUnit unit) {
        // Stored in milliseconds, so setTimeout(5, SECONDS) gives 5000.
        this.time = unit.toMillis(timeout);
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public void setClearAction4Timeout(ActionAfterTimeout action) {
        this.action4Timeout =action;
    }

    @Override
    public ActionAfterTimeout getClearAction4Timeout() {
        return action4Timeout;
    }
}
