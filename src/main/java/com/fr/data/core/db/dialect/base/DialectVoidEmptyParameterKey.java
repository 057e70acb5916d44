/*
 * Base for void keys that need no parameter and also act as their own executor, so DialectKeyMap's
 * fallback can run them. The empty parameter is dropped, and execute(dialect) does the work.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * @description with no parameter, return nothing
 */
public abstract class DialectVoidEmptyParameterKey extends DialectKey<DialectEmptyParameter, VoidExecutor<DialectEmptyParameter>>
                implements VoidExecutor<DialectEmptyParameter>{
    @Override
    public void execute(DialectEmptyParameter dialectEmptyParameter, Dialect dialect) {
        execute(dialect);
    }
    public abstract void execute(Dialect dialect);
}
