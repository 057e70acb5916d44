/*
 * Executor with no result whose execute may throw the throwable type T fixed by its key.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 无返回值且可能抛出异常的执行者
 */
public interface VoidExecutorWithException<E extends DialectParameter, T extends Throwable> extends Executor {

    void execute(E parameter, Dialect dialect) throws T;
}
