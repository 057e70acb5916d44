/*
 * Holds three process-wide Counter instances for requests, session requests and execution
 * requests. Each is created once when the class loads, and its static getter returns that same
 * object, so all callers share it.
 */
package com.fr.web.core;

public class AccessContext {

    private static Counter request = new Counter();
    private static Counter sessionRequest = new Counter();
    private static Counter executionRequest = new Counter();

    public static Counter getRequest() {
        return request;
    }

    public static Counter getSessionRequest() {
        return sessionRequest;
    }

    public static Counter getExecutionRequest() {
        return executionRequest;
    }
}
