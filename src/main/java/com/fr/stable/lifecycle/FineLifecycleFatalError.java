/*
 * Unchecked fatal startup error that extends Error, so handlers that catch Exception let it pass;
 * it may carry an ErrorType saying what failed.
 */
package com.fr.stable.lifecycle;

/**
 * 生命周期中出现的致命错误，抛出后会终止整个启动过程，不会被当作普通异常吞掉。
 */
public class FineLifecycleFatalError extends Error {

    private static final long serialVersionUID = -3520358151262839862L;

    private final ErrorType errorType;

    public FineLifecycleFatalError(String message) {
        // The cast picks the ErrorType overload over the Throwable one, which a bare null would
        // make ambiguous.
        this(message, (ErrorType) null);
    }

    public FineLifecycleFatalError(String message, ErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }

    public FineLifecycleFatalError(String message, Throwable cause) {
        super(message, cause);
        this.errorType = null;
    }

    /**
     * @return 错误类型，没有指定时为null
     */
    public ErrorType getErrorType() {
        return errorType;
    }
}
