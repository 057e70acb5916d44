/*
 * Keeps the last attempt, so callers can inspect why retrying ended.
 */
package com.fr.retry;

/**
 * 重试次数用尽（或等待被中断）后仍然没有得到可接受的结果时抛出
 */
public class RetryException extends Exception {

    private static final long serialVersionUID = -5391328474683946543L;

    private final Attempt<?> lastFailedAttempt;

    public RetryException(long numberOfFailedAttempts, Attempt<?> lastFailedAttempt) {
        this("Retrying failed to complete successfully after " + numberOfFailedAttempts + " attempts.", lastFailedAttempt);
    }

    public RetryException(String message, Attempt<?> lastFailedAttempt) {
        // The last attempt must not be null. When it failed with an exception, that exception
        // becomes the cause; when it held a rejected result, the cause is null.
        super(message, lastFailedAttempt.hasException() ? lastFailedAttempt.getExceptionCause() : null);
        this.lastFailedAttempt = lastFailedAttempt;
    }

    /**
     * @return 最后一次失败的尝试
     */
    public Attempt<?> getLastFailedAttempt() {
        return lastFailedAttempt;
    }
}
