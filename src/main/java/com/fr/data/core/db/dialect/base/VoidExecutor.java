/*
 * Executor that acts on a parameter and the dialect without returning anything.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 无返回值的执行者
 */
public interface VoidExecutor<E extends DialectParameter> extends Executor {

    void execute(E parameter, Dialect dialect);
}
