/*
 * Supplies objects for requested classes, optionally with an exception handler, and closes.
 */
package com.fr.workspace.pool;

import com.fr.rpc.ExceptionHandler;

public interface WorkObjectPool {
    <T> T get(Class<T> c);

    <T> T get(Class<T> c, ExceptionHandler exceptionHandler);

    void close();
}
