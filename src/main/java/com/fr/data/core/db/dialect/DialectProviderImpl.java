/*
 * Picks the dialect for a database from text that identifies it, such as a dialect name, a driver
 * class name, a data connection name, or the product and driver names in JDBC metadata.
 * Recognition goes through the ordered KEYWORDS map, and getDialectByClass creates each dialect
 * class once and caches it, so callers share one instance per class. When nothing matches or a
 * lookup fails, the shared default dialect comes back and errors are logged, not thrown.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.sql.DatabaseMetaData;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库方言提供者, DialectFactory 加载时按类名取它的 getInstance().
 * 按数据库产品名、驱动类名或方言名给出对应的方言, 每种方言只有一个实例.
 */
public class DialectProviderImpl implements DialectProvider {

    private static final DialectProviderImpl INSTANCE = new DialectProviderImpl();

    /**
     * 方言名(也是产品名、驱动类名中的特征词, 小写)到方言类, 按顺序匹配
     */
    private static final Map<String, Class<? extends Dialect>> KEYWORDS = new LinkedHashMap<String, Class<? extends Dialect>>();

    static {
        // The LinkedHashMap keeps this order, and match returns the first key that the lower-cased
        // text contains. So a text holding two keywords gets the dialect of the earlier one.
        KEYWORDS.put("hsql", HSQLDialect.class);
        KEYWORDS.put("mysql", MySQLDialect.class);
        KEYWORDS.put("mariadb", MySQLDialect.class);
        KEYWORDS.put("oracle", OracleDialect.class);
        KEYWORDS.put("sqlserver", SQLServerDialect.class);
        KEYWORDS.put("sql server", SQLServerDialect.class);
        KEYWORDS.put("jtds", SQLServerDialect.class);
        KEYWORDS.put("postgresql", PostgreSQLDialect.class);
        KEYWORDS.put("ucanaccess", AccessDialect.class);
        KEYWORDS.put("access", AccessDialect.class);
    }

    /**
     * One cached dialect per class; ConcurrentHashMap lets getDialectByClass read without taking
     * the lock.
     */
    private final Map<Class<? extends Dialect>, Dialect> dialects = new ConcurrentHashMap<Class<? extends Dialect>, Dialect>();

    private final Dialect defaultDialect = new DefaultDialect();

    private DialectProviderImpl() {
        // The default dialect is cached up front, so asking for DefaultDialect.class gives the
        // same object as getDefaultDialect.
        dialects.put(DefaultDialect.class, defaultDialect);
    }

    public static DialectProviderImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Dialect getDefaultDialect() {
        return defaultDialect;
    }

    /**
     * name 可以是方言名(如 hsql, mysql), 也可以是数据连接名: 这时按该连接的驱动取方言
     */
    @Override
    public Dialect getDialectByName(String name) {
        if (StringUtils.isBlank(name)) {
            return defaultDialect;
        }
        // An exact dialect name is tried first, ignoring case and surrounding spaces; for example,
        // " MySQL " gives the MySQL dialect. Unlike match, the whole name must equal a key.
        Class<? extends Dialect> clazz = KEYWORDS.get(name.trim().toLowerCase(Locale.ENGLISH));
        if (clazz != null) {
            return getDialectByClass(clazz);
        }
        try {
            // Otherwise the name is taken as a data connection name and the dialect follows that
            // connection's driver class. An unknown connection or any error gives the default
            // dialect.
            Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
            if (connection != null) {
                return try2GenerateDialectByDriver(connection.getDriver());
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return defaultDialect;
    }

    /**
     * 驱动类名中含有某数据库的特征词时取它的方言, 否则取默认方言
     */
    @Override
    public Dialect try2GenerateDialectByDriver(String driver) {
        Class<? extends Dialect> clazz = match(driver);
        return clazz == null ? defaultDialect : getDialectByClass(clazz);
    }

    /**
     * name (驱动类名或方言名) 能认出数据库时优先用它, 否则看连接
     */
    @Override
    public Dialect generateDialect(java.sql.Connection conn, String name) {
        if (StringUtils.isNotBlank(name)) {
            Class<? extends Dialect> clazz = KEYWORDS.get(name.trim().toLowerCase(Locale.ENGLISH));
            // A name that is not exactly a keyword may still contain one, as a driver class name
            // does; for example, com.mysql.jdbc.Driver contains mysql.
            if (clazz == null) {
                clazz = match(name);
            }
            if (clazz != null) {
                return getDialectByClass(clazz);
            }
        }
        return generateDialect(conn);
    }

    /**
     * 按连接元数据中的数据库产品名判断, 认不出时再看驱动名
     */
    @Override
    public Dialect generateDialect(java.sql.Connection conn) {
        if (conn == null) {
            return defaultDialect;
        }
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            if (metaData == null) {
                return defaultDialect;
            }
            // The product name is checked before the driver name, so a recognised product wins
            // over whatever the driver name would match.
            Class<? extends Dialect> clazz = match(metaData.getDatabaseProductName());
            if (clazz == null) {
                clazz = match(metaData.getDriverName());
            }
            if (clazz != null) {
                return getDialectByClass(clazz);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return defaultDialect;
    }

    @Override
    public Dialect getDialectByClass(Class<? extends Dialect> clazz) {
        if (clazz == null) {
            return defaultDialect;
        }
        Dialect dialect = dialects.get(clazz);
        if (dialect == null) {
            // The second get inside the lock stops two threads from each building and storing an
            // instance of the same class.
            synchronized (dialects) {
                dialect = dialects.get(clazz);
                if (dialect == null) {
                    try {
                        dialect = clazz.newInstance();
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        // A class that cannot be instantiated, for example one lacking an
                        // accessible no-argument constructor, is not cached. The default dialect
                        // is returned, and creation is tried again on the next call.
                        return defaultDialect;
                    }
                    dialects.put(clazz, dialect);
                }
            }
        }
        return dialect;
    }

    private static Class<? extends Dialect> match(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String lower = text.toLowerCase(Locale.ENGLISH);
        for (Map.Entry<String, Class<? extends Dialect>> entry : KEYWORDS.entrySet()) {
            if (lower.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
