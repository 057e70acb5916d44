/*
 * Exception for workspace authentication failures that carries a fixed error code. Each
 * constructor passes its message, cause and optional Context unchanged to the matching
 * IntelligenceException constructor.
 */
package com.fr.workspace.engine.exception;

import com.fr.intelligence.Context;
import com.fr.intelligence.IntelligenceException;

public class WorkspaceAuthException extends IntelligenceException {

    private static final long serialVersionUID = 7986327404135082294L;

    public WorkspaceAuthException() {
        super();
    }

    public WorkspaceAuthException(String message) {
        super(message);
    }

    public WorkspaceAuthException(Context context, String message) {
        super(context, message);
    }

    public WorkspaceAuthException(Throwable cause) {
        super(cause);
    }

    public WorkspaceAuthException(Context context, Throwable cause) {
        super(context, cause);
    }

    public WorkspaceAuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkspaceAuthException(Context context, String message, Throwable cause) {
        super(context, message, cause);
    }

    /**
     * The code is a constant, so every instance reports the same value whatever its message or
     * cause.
     */
    @Override
    public String errorCode() {
        return "31300105";
    }
}
