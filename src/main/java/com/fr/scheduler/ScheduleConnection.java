package com.fr.scheduler;

import com.fr.stable.StringUtils;
import com.fr.third.v2.org.quartz.utils.C3p0PoolingConnectionProvider;
import com.fr.third.v2.org.quartz.utils.ConnectionProvider;
import com.fr.third.v2.org.quartz.utils.PoolingConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Connection provider of the scheduler's job store, named by QuartzContext. Quartz sets the
 * myDS.* values of QuartzContext through the setters below, then calls initialize, which opens a
 * pool on the configuration database.
 */
public class ScheduleConnection implements ConnectionProvider {

    /**
     * All setters must run before initialize, which builds the pool from these properties.
     */
    private final Properties config = new Properties();
    private ConnectionProvider pool;

    public void setURL(String url) {
        put(PoolingConnectionProvider.DB_URL, url);
    }

    public void setDriver(String driver) {
        put(PoolingConnectionProvider.DB_DRIVER, driver);
    }

    public void setUser(String user) {
        put(PoolingConnectionProvider.DB_USER, user);
    }

    /**
     * Quartz reads an empty value as null, so an empty password arrives as null and is left out.
     */
    public void setPassword(String password) {
        put(PoolingConnectionProvider.DB_PASSWORD, password);
    }

    public void setMaxConnections(int maxConnections) {
        // Always stored, even when zero or negative, unlike the string setters, which skip empty
        // values.
        config.setProperty(PoolingConnectionProvider.DB_MAX_CONNECTIONS, String.valueOf(maxConnections));
    }

    public void setValidationQuery(String validationQuery) {
        put(PoolingConnectionProvider.DB_VALIDATION_QUERY, validationQuery);
    }

    public void setValidateOnCheckout(String validateOnCheckout) {
        put(C3p0PoolingConnectionProvider.DB_VALIDATE_ON_CHECKOUT, validateOnCheckout);
    }

    /**
     * Null or empty values are skipped, so a key stays unset rather than holding an empty string.
     */
    private void put(String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            config.setProperty(key, value);
        }
    }

    @Override
    public void initialize() throws SQLException {
        // An SQLException passes through unchanged. Any other exception is wrapped, with message
        // and cause kept, to fit the declared throws.
        try {
            pool = new C3p0PoolingConnectionProvider(config);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Valid only after initialize; before it, or after shutdown, pool is null.
        return pool.getConnection();
    }

    @Override
    public void shutdown() throws SQLException {
        if (pool != null) {
            pool.shutdown();
            // Cleared so a repeated shutdown does nothing.
            pool = null;
        }
    }
}
