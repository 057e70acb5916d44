/*
 * Checked base exception that can carry a Context alongside the usual message and cause.
 * Subclasses supply errorCode from the implemented detector interface. Constructors that take no
 * Context leave it null, so getContext may return null.
 */
package com.fr.intelligence;

public abstract class IntelligenceException extends Exception implements IntelligenceExceptionDetector{

    private Context context;

    public IntelligenceException() {
    }

    public IntelligenceException(String message) {
        super(message);
    }

    public IntelligenceException(Context context, String message) {
        super(message);
        this.context = context;
    }

    public IntelligenceException(Throwable cause) {
        super(cause);
    }

    public IntelligenceException(Context context, Throwable cause) {
        super(cause);
        this.context = context;
    }

    public IntelligenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntelligenceException(Context context, String message, Throwable cause) {
        super(message, cause);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
