/*
 * Signals that JSON text could not be decoded, optionally carrying the underlying parser error as
 * its cause.
 */
package com.fr.json.revise;

import com.fr.json.JSONException;

/**
 * JSON文本解码失败
 */
public class DecodeException extends JSONException {

    private static final long serialVersionUID = 0;

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
