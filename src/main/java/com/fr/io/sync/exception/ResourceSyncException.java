/*
 * Unchecked sync failure; SyncRepository throws it when reads or writes cannot be confirmed.
 */
package com.fr.io.sync.exception;

public class ResourceSyncException extends RuntimeException {
    public ResourceSyncException(String message) {
        super(message);
    }

    public ResourceSyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
