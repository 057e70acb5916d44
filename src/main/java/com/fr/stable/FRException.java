/*
 * Carries an error to the page with an optional error code and custom output handler. The one- and
 * two-argument constructors make ERROR_MESSAGE exceptions with a null code and no cause. The
 * three- and four-argument constructors make ERROR_CODE exceptions that keep the cause. Reporting
 * code reads the type, code and handler to decide how to show the error.
 */
package com.fr.stable;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * 输出到页面的异常: 可以带错误码和自己的输出方式({@link HandlerMethod})
 */
public class FRException extends IntelligenceLocalizedException {

    private static final long serialVersionUID = 3925483201762357815L;

    /**
     * 异常的类别
     */
    public enum ErrorType {
        /**
         * 带错误码的异常, 记录日志时连同原因一起记录
         */
        ERROR_CODE,
        /**
         * 只有错误信息的异常
         */
        ERROR_MESSAGE
    }

    private final ErrorType errorType;
    private final String errorCode;
    /**
     * Transient, so after deserialization the handler is null and the default output is used.
     */
    private final transient HandlerMethod handler;

    public FRException(String message) {
        this(message, (HandlerMethod) null);
    }

    public FRException(String message, HandlerMethod handler) {
        super(message, (String) null);
        this.errorType = ErrorType.ERROR_MESSAGE;
        this.errorCode = null;
        this.handler = handler;
    }

    public FRException(String errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, null);
    }

    public FRException(String errorCode, String message, Throwable cause, HandlerMethod handler) {
        super(message, cause, null);
        this.errorType = ErrorType.ERROR_CODE;
        this.errorCode = errorCode;
        this.handler = handler;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * 自己的输出方式, 没有时为null, 由报错处理者用默认方式输出
     *
     * @return 输出方式
     */
    public HandlerMethod getHandler() {
        return handler;
    }

    @Override
    public String errorCode() {
        // Null for exceptions built by the message-only constructors.
        return errorCode;
    }
}
