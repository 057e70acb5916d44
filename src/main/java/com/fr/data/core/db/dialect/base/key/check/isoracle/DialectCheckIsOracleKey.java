/*
 * Singleton key asking whether a dialect is Oracle. Its own execute answers false for every
 * dialect, and OracleDialectCheckIsOracleExecutor answers true.
 */
package com.fr.data.core.db.dialect.base.key.check.isoracle;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.DialectResultEmptyParameterKey;

/**
 * 判断是否为 Oracle, 默认否
 */
public class DialectCheckIsOracleKey extends DialectResultEmptyParameterKey<Boolean>  {

    public static final DialectCheckIsOracleKey KEY = new DialectCheckIsOracleKey();

    private DialectCheckIsOracleKey(){

    }

    @Override
    public Boolean execute(Dialect dialect) {
        return false;
    }
}
