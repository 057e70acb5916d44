/*
 * Provides static entry points for creating database connections, delegating to one
 * DatabaseProvider found at class-load time. The static block loads a provider class by name
 * through reflection, calls its static getInstance method and registers the result. Any failure is
 * only logged and leaves the provider null. Each factory method then checks for a provider and
 * throws a RuntimeException when none was registered.
 */
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Method;

public class ConnectionFactory {


    private static DatabaseProvider provider = null;

    static {
        String providerClassName = "com.fr.data.impl.DatabaseProviderImpl";

        try {
            Class<?> clazz = Class.forName(providerClassName);

            Method method = clazz.getDeclaredMethod("getInstance");
            DatabaseProvider provider = (DatabaseProvider) method.invoke(null);

            registerProvider(provider);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static void registerProvider(DatabaseProvider provider) {
        // A null result from getInstance leaves the provider unset.
        if (provider != null) {
            ConnectionFactory.provider = provider;
            FineLoggerFactory.getLogger().info("DatabaseProvider:" + provider.getClass().getName() + " registered");
        }
    }

    private static void checkProvider() {
        if (provider == null) {
            throw new RuntimeException(
                    "Database not Found!!! " +
                            "Please Use \"ConnectionFactory\" " +
                            "register a DatabaseProvider");
        }
    }


    public static Connection createDatabase() {
        checkProvider();
        return provider.createDatabase();
    }

    public static Connection createDatabase(String connectionName) {
        checkProvider();
        // Returns a connection that refers to a configured connection by its name; the provider
        // itself is not called.
        return new NameDatabaseConnection(connectionName);
    }

    public static Connection createDatabase(String driver, String URL, String user, String password) {
        // Uses a fresh default pool configuration.
        return createDatabase(driver, URL, user, password, new DBCPConnectionPoolAttr());
    }

    public static Connection createDatabase(String driver, String URL, String user, String password, DBCPConnectionPoolAttr attr) {
        checkProvider();
        return provider.createDatabase(driver, URL, user, password, attr);
    }

    public static Connection readDatabaseFromXML(String xmlPath) {
        checkProvider();
        return provider.readDatabaseFromXML(xmlPath);
    }
}
