/*
 * Key object pairing a table data source with a SQL string; equals and hashCode cover both fields,
 * so it can serve as a hash-map key.
 */
package com.fr.data.impl.lazycalkey;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;

public class TableDataSqlIdentifier {
    private TableDataSource tds;
    private String sqlStr;

    private static final int HASH_MULTIPLY_1 = 13;
    private static final int HASH_MULTIPLY_2 = 4;

    public TableDataSqlIdentifier(TableDataSource tds, String sqlStr) {
        this.tds = tds;
        this.sqlStr = sqlStr;
    }

    public TableDataSource getTds() {
        return tds;
    }

    public String getSqlStr() {
        return sqlStr;
    }

    @Override
    public int hashCode() {
        // hash = 13*tds.hashCode() + 4*sqlStr.hashCode(), with int wrap-around; both fields must
        // be non-null here.
        int hash = 0;
        hash += tds.hashCode()*HASH_MULTIPLY_1;
        hash += sqlStr.hashCode()*HASH_MULTIPLY_2;
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof TableDataSqlIdentifier) && ComparatorUtils.equals(((TableDataSqlIdentifier) o).tds, tds) &&
                ComparatorUtils.equals(((TableDataSqlIdentifier) o).sqlStr, sqlStr);
    }
}
