/*
 * Runtime exception whose message adds a hint that the client and server jar or plugin versions
 * may not match.
 */
package com.fr.workspace.engine.exception;

public class WorkspaceNotHitException extends RuntimeException {

    private String message;

    private String failedHitTip;

    public WorkspaceNotHitException(String message) {
        this(message, null);
    }

    public WorkspaceNotHitException(String message, Throwable cause) {
        super(message);
        this.message = message;
        init(cause);
    }

    private void init(Throwable cause) {
        this.failedHitTip = message + " , reasons may be :  1. servers' jar version is not consistence with client   2. some plugins are not consistence , please check its version . ";
        // The cause is attached only when one is given, because initCause may be called just once.
        if (null != cause) {
            initCause(cause);
        }
    }

    @Override
    public String getMessage() {
        return failedHitTip;
    }
}
