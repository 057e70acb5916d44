/*
 * Void executor for parameterless operations: it discards the empty parameter and forwards only
 * the dialect to the subclass's execute.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.data.core.db.dialect.Dialect;

public abstract class VoidEmptyParameterExecutor implements VoidExecutor<DialectEmptyParameter> {

    @Override
    public void execute(DialectEmptyParameter dialectEmptyParameter, Dialect dialect) {
        execute(dialect);
    }

    public abstract void execute(Dialect dialect);

}
