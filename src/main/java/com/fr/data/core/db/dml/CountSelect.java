/*
 * Builds a row-count query over a Select's table, reusing only the table and the where condition.
 * Both render paths start from the same SELECT COUNT(*) FROM prefix and then append the where
 * fragment. That fragment uses placeholders for prepared statements, or values written inline for
 * plain SQL. A missing table yields null, and a missing dialect falls back to the default dialect.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

/**
 * 统计行数的 SELECT, 结果只有一行一列: SELECT COUNT(*) FROM table [WHERE ...].
 * 选择列、排序与分页都不参与统计.
 */
public class CountSelect extends Select {

    public CountSelect(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public CountSelect(Table table, Where where, Dialect dialect) {
        super(table, where, dialect);
    }

    @Override
    public String toStatementSQLString(Dialect dialect) {
        if (this.getTable() == null) {
            return null;
        }
        Dialect d = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
        StringBuilder sb = new StringBuilder(countPrefix(d));
        if (getWhere() != null) {
            sb.append(getWhere().toStatementSQLString(d));
        }
        return sb.toString();
    }

    @Override
    public String toNormalSQLString() {
        if (this.getTable() == null) {
            return null;
        }
        // Uses the dialect held by the Select rather than a passed one; countPrefix still renders
        // the table name in statement form.
        Dialect d = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
        StringBuilder sb = new StringBuilder(countPrefix(d));
        if (getWhere() != null) {
            sb.append(getWhere().toNormalSQLString(d));
        }
        return sb.toString();
    }

    private String countPrefix(Dialect dialect) {
        return "SELECT COUNT(*) FROM " + this.getTable().toStatementSQLString(dialect);
    }
}
