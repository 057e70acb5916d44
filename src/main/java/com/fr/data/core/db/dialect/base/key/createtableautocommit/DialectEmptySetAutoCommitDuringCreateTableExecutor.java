/*
 * No-op executor for the create-table auto-commit step: registered for a dialect, it leaves the
 * connection's auto-commit setting as it is.
 */
package com.fr.data.core.db.dialect.base.key.createtableautocommit;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.VoidExecutor;

/**
 * 建表时不修改自动提交的空实现
 */
public class DialectEmptySetAutoCommitDuringCreateTableExecutor implements VoidExecutor<DialectSetAutoCommitDuringCreateTableParameter> {
    @Override
    public void execute(DialectSetAutoCommitDuringCreateTableParameter parameter, Dialect dialect) {
        return;
    }
}
