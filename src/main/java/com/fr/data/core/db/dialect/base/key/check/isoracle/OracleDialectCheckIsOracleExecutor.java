/*
 * Executor for the is-Oracle check that answers true for any dialect passed in, overriding the
 * key's default of false.
 */
package com.fr.data.core.db.dialect.base.key.check.isoracle;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.ResultEmptyParameterExecutor;

public class OracleDialectCheckIsOracleExecutor extends ResultEmptyParameterExecutor<Boolean> {
    @Override
    public Boolean execute(Dialect dialect) {
        return true;
    }
}
