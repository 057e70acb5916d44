/*
 * Before a table is created, turns off auto-commit on the parameter's connection through the
 * dialect, and only when it is currently on.
 */
package com.fr.data.core.db.dialect.base.key.createtableautocommit;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.DialectVoidKey;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 建表时关闭连接的自动提交
 */
public class DialectSetAutoCommitDuringCreateTableKey extends DialectVoidKey<DialectSetAutoCommitDuringCreateTableParameter> {

    public static final DialectSetAutoCommitDuringCreateTableKey KEY = new DialectSetAutoCommitDuringCreateTableKey();

    private DialectSetAutoCommitDuringCreateTableKey() {
    }

    @Override
    public void execute(DialectSetAutoCommitDuringCreateTableParameter parameter, Dialect dialect) {
        Connection conn = parameter.getConnection();
        try {
            // Checking first avoids the dialect call when auto-commit is already off. Nothing here
            // turns it back on; that is left to the caller.
            if (conn.getAutoCommit()) {
                dialect.setAutoCommit(conn, false);
            }
        } catch (SQLException e) {
            // A failure is logged and swallowed, so table creation goes ahead with whatever
            // auto-commit state the connection already has.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
