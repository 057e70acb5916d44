/*
 * Exception for attachment file failures. It can carry a cause, and errorCode() always returns the
 * fixed ERROR_CODE.
 */
package com.fr.cache.exception;

import com.fr.intelligence.IntelligenceException;

public class AttachmentException extends IntelligenceException {

    private static final String ERROR_CODE = "11300077";

    public AttachmentException(String message, Throwable e) {
        super(message, e);
    }

    public AttachmentException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return ERROR_CODE;
    }
}
