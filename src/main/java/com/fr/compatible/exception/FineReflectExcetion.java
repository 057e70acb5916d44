/*
 * Checked exception that only wraps a cause supplied at construction.
 */
package com.fr.compatible.exception;

public class FineReflectExcetion extends Exception {

    public FineReflectExcetion(Throwable cause) {
        super(cause);
    }
}
