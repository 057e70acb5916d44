/*
 * Checked exception for a failed formula evaluation; each of the four constructors hands its
 * message and cause straight to Exception.
 */
package com.fr.stable;

/**
 * 公式计算出错
 */
public class UtilEvalError extends Exception {

    private static final long serialVersionUID = -2580478316813283853L;

    public UtilEvalError() {
        super();
    }

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(Throwable cause) {
        super(cause);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
