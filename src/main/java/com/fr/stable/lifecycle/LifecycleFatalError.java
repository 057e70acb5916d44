/*
 * Module-level variant of the fatal startup error; each constructor passes straight to the parent,
 * so the message-only and cause forms leave the error type null.
 */
package com.fr.stable.lifecycle;

/**
 * 模块启动中出现的致命错误
 */
public class LifecycleFatalError extends FineLifecycleFatalError {

    private static final long serialVersionUID = 5180916263563432409L;

    public LifecycleFatalError(String message) {
        super(message);
    }

    public LifecycleFatalError(String message, ErrorType errorType) {
        super(message, errorType);
    }

    public LifecycleFatalError(String message, Throwable cause) {
        super(message, cause);
    }
}
