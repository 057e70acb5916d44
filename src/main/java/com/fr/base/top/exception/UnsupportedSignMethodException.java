/*
 * Thrown by execute when the sign method is neither hmac nor md5; its message is that method.
 */
package com.fr.base.top.exception;

public class UnsupportedSignMethodException extends ApiException {
    public UnsupportedSignMethodException(String msg) {
        super(msg);
    }

    public UnsupportedSignMethodException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
