package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.stable.StringUtils;

/**
 * 数据连接的提供者, ConnectionFactory 加载时按类名取它的 getInstance().
 * 给出的数据连接都是 JDBCDatabaseConnection.
 */
public class DatabaseProviderImpl implements DatabaseProvider {

    /**
     * A single shared instance, reached only through getInstance.
     */
    private static final DatabaseProviderImpl INSTANCE = new DatabaseProviderImpl();

    private DatabaseProviderImpl() {
    }

    public static DatabaseProviderImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 一个还没有设置驱动和 URL 的 JDBC 数据连接
     */
    @Override
    public Connection createDatabase() {
        return new JDBCDatabaseConnection();
    }

    @Override
    public Connection createDatabase(String driverName, String url, String user, String password, DBCPConnectionPoolAttr connPoolAttr) {
        return new JDBCDatabaseConnection(driverName, url, user, password, connPoolAttr);
    }

    /**
     * XML 中数据连接节点的 class 属性是 JDBC 数据连接时, 给出一个新的 JDBC 数据连接, 内容随后由调用者从 XML 读入;
     * 其他类型返回 null, 由调用者自己按类名创建.
     */
    @Override
    public Connection readDatabaseFromXML(String connectName) {
        // Both the fully qualified and the simple class name are accepted. A null or empty name
        // always yields null.
        if (StringUtils.isNotEmpty(connectName)
                && (JDBCDatabaseConnection.class.getName().equals(connectName)
                || JDBCDatabaseConnection.class.getSimpleName().equals(connectName))) {
            return new JDBCDatabaseConnection();
        }
        return null;
    }
}
