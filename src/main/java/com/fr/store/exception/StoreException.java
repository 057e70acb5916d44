/*
 * Checked exception that wraps another exception, with or without a message.
 */
package com.fr.store.exception;

public class StoreException extends Exception{

    public StoreException(Exception e) {
        super(e);
    }

    public StoreException(String msg, Exception e) {
        super(msg, e);
    }
}
