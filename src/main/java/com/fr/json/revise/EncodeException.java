/*
 * Signals that an object could not be encoded as JSON text, optionally carrying the serializer's
 * error as its cause.
 */
package com.fr.json.revise;

import com.fr.json.JSONException;

/**
 * 对象编码成JSON文本失败
 */
public class EncodeException extends JSONException {

    private static final long serialVersionUID = 0;

    public EncodeException(String message) {
        super(message);
    }

    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
