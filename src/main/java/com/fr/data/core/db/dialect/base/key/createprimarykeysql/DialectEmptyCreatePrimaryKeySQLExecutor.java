/*
 * No-op executor for the primary key step: registered for a dialect, it leaves the CREATE TABLE
 * builder unchanged, so no primary key clause is appended.
 */
package com.fr.data.core.db.dialect.base.key.createprimarykeysql;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.VoidExecutor;

/**
 * DialectCreatePrimaryKeySQLKey的空实现
 */
public class DialectEmptyCreatePrimaryKeySQLExecutor implements VoidExecutor<DialectCreatePrimaryKeyParameter> {
    @Override
    public void execute(DialectCreatePrimaryKeyParameter parameter, Dialect dialect) {
        return;
    }
}
