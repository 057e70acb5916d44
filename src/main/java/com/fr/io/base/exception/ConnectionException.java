/*
 * Unchecked exception whose constructors pass the message and cause straight to RuntimeException,
 * so throwing it needs no throws clause.
 */
package com.fr.io.base.exception;

public class ConnectionException extends RuntimeException {

    private static final long serialVersionUID = -3956882407538691067L;

    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
