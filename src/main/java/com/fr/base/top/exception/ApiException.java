/*
 * Checked exception for failures the market API client reports, with an optional cause.
 */
package com.fr.base.top.exception;

public class ApiException extends Exception {

    public ApiException(String msg) {
        super(msg);
    }

    public ApiException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
