/*
 * Builds a pooled JDBC connection from a fixed driver class and a fixed URL, with a new pool
 * configuration on every call.
 */
package com.fr.analysis.cloud.data;

import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.stable.db.option.DBOption;

@Deprecated
public class SwiftConnection {
    private static final String SWIFT_DRIVER = "com.fr.swift.jdbc.Driver";
    private static final String SWIFT_URL = "jdbc:swift:emb://localhost/DECISION_LOG";

    public static Connection createConnect() {
        try {
            DBOption option = new DBOption().driverClass(SWIFT_DRIVER).url(SWIFT_URL);
            DBCPConnectionPoolAttr poolAttr = new DBCPConnectionPoolAttr();
            poolAttr.setInitialSize(1);
            poolAttr.setMaxActive(5);
            // The pool starts with one connection, allows five active, and waits up to 30 × 1000 =
            // 30 000 ms for a free connection.
            poolAttr.setMaxWait(30 * 1000);
            return ConnectionFactory.createDatabase(option.getDriverClass(), option.getUrl(), option.getUsername(), option.getPassword(), poolAttr);
        } catch (Exception e) {
            // Any failure is rethrown as an unchecked exception, so callers need no
            // checked-exception handling.
            throw new RuntimeException(e);
        }
    }
}
