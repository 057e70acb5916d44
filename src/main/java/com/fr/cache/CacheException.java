/*
 * An unchecked exception for cache failures, so it can pass through store and listener calls
 * without being declared.
 */
package com.fr.cache;

/**
 * 缓存操作中的异常
 */
public class CacheException extends RuntimeException {

    private static final long serialVersionUID = -2487351393817024467L;

    public CacheException() {
        super();
    }

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}
