/*
 * Singleton key for the Access OLE column check. Its own execute binds nothing and returns false
 * for any input, while AccessCheckOLEExecutor performs the actual check.
 */
package com.fr.data.core.db.dialect.base.key.check.accessold;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.DialectResultWithExceptionKey;

import java.sql.SQLException;

public class DialectCheckAccessOLEKey extends DialectResultWithExceptionKey<DialectCheckAccessParameter, Boolean, SQLException> {
    public static final DialectCheckAccessOLEKey KEY = new DialectCheckAccessOLEKey();

    /**
     * Private, so KEY is the only instance and keeps a single fixed index.
     */
    private DialectCheckAccessOLEKey() {
    }

    @Override
    public Boolean execute(DialectCheckAccessParameter dialectCheckAccessParameter, Dialect dialect) throws SQLException {
        return false;
    }
}
