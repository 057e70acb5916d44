/*
 * Checked exception offering the four standard Exception constructors and no state of its own;
 * callers must catch or declare it.
 */
package com.fr.cluster.engine.core.transport.assist;

public class NodeIllegalSateException extends Exception {

    public NodeIllegalSateException() {
    }

    public NodeIllegalSateException(String message) {
        super(message);
    }

    public NodeIllegalSateException(String message, Throwable cause) {
        super(message, cause);
    }

    public NodeIllegalSateException(Throwable cause) {
        super(cause);
    }
}
