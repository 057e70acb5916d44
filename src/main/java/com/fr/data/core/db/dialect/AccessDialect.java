/*
 * Access dialect that adds the OLE-check executor at construction and quotes names in square
 * brackets. It pages results only with SELECT TOP and reports offsets as unsupported.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dialect.base.key.check.accessold.AccessCheckOLEExecutor;
import com.fr.data.core.db.dialect.base.key.check.accessold.DialectCheckAccessOLEKey;

/**
 * Access 方言: OLE 字段写空值时改写空串
 */
public class AccessDialect extends DefaultDialect {

    public AccessDialect() {
        putExecutor(DialectCheckAccessOLEKey.KEY, new AccessCheckOLEExecutor());
    }

    /**
     * Access 用 TOP 取前几行, 不支持偏移
     */
    @Override
    public boolean supportsLimitOffset(String key) {
        return false;
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        String s = trimSQL(sql);
        // Only a pure limit on a query starting with SELECT is rewritten. For example, limit 10
        // turns "SELECT a FROM t" into "SELECT TOP 10 a FROM t", since substring(6) keeps the
        // space. Any other case comes back unpaged.
        if (limit > 0 && offset <= 0 && s.regionMatches(true, 0, "SELECT ", 0, 7)) {
            return "SELECT TOP " + limit + s.substring(6);
        }
        return s;
    }

    @Override
    protected char openQuote() {
        return '[';
    }

    @Override
    protected char closeQuote() {
        return ']';
    }
}
