/*
 * Unchecked, so it needs no throws clause; its constructors take a message, a cause, both, or
 * neither.
 */
package com.fr.invoke;

/**
 * A wrapper for reflection-related exceptions in a <code>RuntimeException</code>.
 */
public class ReflectException extends RuntimeException {

    /**
     * Fixed value keeps serialized instances readable across compatible builds.
     */
    private static final long serialVersionUID = -6213149635297151442L;

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException() {
        super();
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
