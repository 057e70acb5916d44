/*
 * Unchecked exception for JSON errors; the cause-only constructor reuses the cause's message, or
 * none when the cause is null.
 */
package com.fr.json;

/**
 * JSON处理中的异常
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 0;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
