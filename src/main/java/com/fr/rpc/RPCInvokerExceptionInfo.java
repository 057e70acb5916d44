/*
 * Holder whose exception is set once in the constructor and returned unchanged by its getter.
 */
package com.fr.rpc;

/**
 * 远程调用的异常信息，交给 {@link ExceptionHandler} 处理
 */
public class RPCInvokerExceptionInfo {

    private final Exception exception;

    public RPCInvokerExceptionInfo(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
