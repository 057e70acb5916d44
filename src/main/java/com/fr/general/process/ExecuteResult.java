/*
 * Mutable holder of a local command's outcome. The constructor sets the exit code and standard
 * output; the error message and exception are set afterwards and stay null until then. toString
 * leaves out the exception.
 */
package com.fr.general.process;

/**
 * Result of a local command: exit code, standard output and, on failure, the error.
 */
public class ExecuteResult {

    private int exitCode;

    private String executeOut;

    /**
     * Null unless setErrorMsg is called, in which case toString prints it as 'null'.
     */
    private String errorMsg;

    private Exception ex;

    public ExecuteResult(int exitCode, String executeOut) {
        this.exitCode = exitCode;
        this.executeOut = executeOut;
    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public String getExecuteOut() {
        return executeOut;
    }

    public void setExecuteOut(String executeOut) {
        this.executeOut = executeOut;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Exception getEx() {
        return ex;
    }

    public void setEx(Exception ex) {
        this.ex = ex;
    }

    @Override
    public String toString() {
        return "ExecuteResult{exitCode=" + exitCode + ", executeOut='" + executeOut + "', errorMsg='" + errorMsg + "'}";
    }
}
