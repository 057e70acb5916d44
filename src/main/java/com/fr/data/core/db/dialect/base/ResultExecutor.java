/*
 * Executor that takes a call's parameter plus the dialect and returns a result.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 有返回值的执行者
 */
public interface ResultExecutor<E extends DialectParameter, R> extends Executor {

    R execute(E parameter, Dialect dialect);
}
