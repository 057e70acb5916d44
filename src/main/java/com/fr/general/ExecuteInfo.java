package com.fr.general;

import java.io.Serializable;

/**
 * What is recorded of one template execution: the session, when it ran, how long it took, the
 * memory it used, the SQL it sent and the parameters it ran with.
 */
public class ExecuteInfo implements Serializable {

    private static final long serialVersionUID = -6013845472071829347L;

    private String sessionID;

    private long time;

    private long consume;

    private long memory;

    private String sql;

    private String param;

    public ExecuteInfo() {
    }

    public ExecuteInfo(String sessionID, long time, long consume, long memory, String sql, String param) {
        this.sessionID = sessionID;
        this.time = time;
        this.consume = consume;
        this.memory = memory;
        this.sql = sql;
        this.param = param;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
