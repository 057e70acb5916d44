/*
 * Checks whether a column has the type code held in ACCESS_OLE. If it does, it binds an empty
 * string to that column's statement parameter and returns true; any other type leaves the
 * statement untouched and returns false.
 */
package com.fr.data.core.db.dialect.base.key.check.accessold;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.ResultExecutorWithException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AccessCheckOLEExecutor implements ResultExecutorWithException<DialectCheckAccessParameter,Boolean,SQLException>{

    private static final int ACCESS_OLE = -4;

    @Override
    public Boolean execute(DialectCheckAccessParameter parameter, Dialect dialect) throws SQLException {
        PreparedStatement ps = parameter.getStatement();
        int columnType = parameter.getColumnType();
        int columnIndex = parameter.getColumnIndex();
        if (columnType == ACCESS_OLE) {
            // The column index is used directly as the JDBC parameter index, so it must be
            // 1-based. An SQLException from setString passes to the caller.
            ps.setString(columnIndex, "");
            return true;
        }
        return false;
    }
}
