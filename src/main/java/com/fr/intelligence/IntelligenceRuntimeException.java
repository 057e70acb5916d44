/*
 * Unchecked counterpart of the checked intelligence exception. It has the same constructors, which
 * can optionally store a Context, and leaves errorCode to subclasses. The Context stays null
 * unless a constructor that takes one is used.
 */
package com.fr.intelligence;

public abstract class IntelligenceRuntimeException extends RuntimeException implements IntelligenceExceptionDetector{

    /**
     * Set only by constructors and has no setter, so it does not change after construction.
     */
    private Context context;

    public IntelligenceRuntimeException() {
    }

    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    public IntelligenceRuntimeException(Context context, String message) {
        super(message);
        this.context = context;
    }

    public IntelligenceRuntimeException(Throwable cause) {
        super(cause);
    }

    public IntelligenceRuntimeException(Context context, Throwable cause) {
        super(cause);
        this.context = context;
    }

    public IntelligenceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntelligenceRuntimeException(Context context, String message, Throwable cause) {
        super(message, cause);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
