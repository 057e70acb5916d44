/*
 * Result-returning executor whose execute may throw the throwable type T fixed by its key.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 有返回值且可能抛出异常的执行者
 */
public interface ResultExecutorWithException<E extends DialectParameter, R, T extends Throwable> extends Executor {

    R execute(E parameter, Dialect dialect) throws T;
}
