/*
 * Exception for workspace connection failures, built on IntelligenceRuntimeException. Each
 * constructor passes its message, cause and optional Context unchanged to the matching superclass
 * constructor.
 */
package com.fr.workspace.engine.exception;

import com.fr.intelligence.Context;
import com.fr.intelligence.IntelligenceRuntimeException;

public class WorkspaceConnectionException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = -6380525981117328420L;

    public WorkspaceConnectionException() {
        super();
    }

    public WorkspaceConnectionException(String message) {
        super(message);
    }

    public WorkspaceConnectionException(Context context, String message) {
        super(context, message);
    }

    public WorkspaceConnectionException(Throwable cause) {
        super(cause);
    }

    public WorkspaceConnectionException(Context context, Throwable cause) {
        super(context, cause);
    }

    public WorkspaceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkspaceConnectionException(Context context, String message, Throwable cause) {
        super(context, message, cause);
    }

    /**
     * Returns a constant code that differs from the authentication exception's code, so handlers
     * can tell the two failure kinds apart.
     */
    @Override
    public String errorCode() {
        return "31300104";
    }
}
