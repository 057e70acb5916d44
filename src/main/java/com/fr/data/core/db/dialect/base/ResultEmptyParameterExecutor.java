/*
 * Result executor for parameterless operations: it discards the empty parameter and forwards only
 * the dialect to the subclass's execute.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

public abstract class ResultEmptyParameterExecutor<E> implements ResultExecutor<DialectEmptyParameter ,E> {

    @Override
    public E execute(DialectEmptyParameter dialectEmptyParameter , Dialect dialect) {
        return execute(dialect);
    }

    public abstract E execute(Dialect dialect);
}
