/*
 * Base for result-returning keys that need no parameter: the two-argument execute ignores the
 * empty parameter and passes only the dialect to the subclass's execute.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

/**
 * @description with no parameter, return a result
 */
public abstract class DialectResultEmptyParameterKey<E> extends DialectResultKey<DialectEmptyParameter, E> {
    @Override
    public E execute(DialectEmptyParameter dialectEmptyParameter, Dialect dialect) {
        return execute(dialect);
    }

    public abstract E execute(Dialect dialect);

}
