/*
 * Holds the servlet names, the request and response charset, and the token-from-cookie flag as
 * configuration holders with defaults. It also builds a connection to an external platform
 * database on request. getInstance fetches the instance from ConfigContext and caches it. clone
 * copies each holder, so a clone's settings change independently of the source.
 */
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.finedb.FineDBProperties;
import com.fr.stable.db.option.DBOption;

/**
 * 服务器基本配置: servlet names, the charset of requests and responses, and where the session
 * token is read from.
 */
public class ServerConfig extends DefaultConfiguration {

    private static final String DEFAULT_SERVLET_NAME = "decision";
    private static final String DEFAULT_REPORT_SERVLET_NAME = "ReportServer";
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * volatile, so once one thread has cached the instance, other threads see it.
     */
    private static volatile ServerConfig instance = null;

    private Conf<String> servletName = Holders.simple(DEFAULT_SERVLET_NAME);
    private Conf<String> reportServletName = Holders.simple(DEFAULT_REPORT_SERVLET_NAME);
    private Conf<String> serverCharset = Holders.simple(DEFAULT_CHARSET);
    private Conf<Boolean> tokenFromCookie = Holders.simple(false);

    /**
     * The instance is fetched on the first call; later calls return the cached field.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ServerConfig.class);
        }
        return instance;
    }

    public String getServletName() {
        return servletName.get();
    }

    public String getReportServletName() {
        return reportServletName.get();
    }

    public String getServerCharset() {
        return serverCharset.get();
    }

    public boolean isTokenFromCookie() {
        return tokenFromCookie.get();
    }

    /**
     * a connection to the platform database (FineDB) when it is an external one; null when the
     * embedded database is used
     *
     * @return connection or null
     */
    public Connection getPlatformConnection() {
        FineDBProperties properties = FineDBProperties.getInstance();
        // When the default FineDB option is in use, no Connection is made and null is returned.
        if (properties.isUsingDefaultOption()) {
            return null;
        }
        DBOption option = properties.get();
        // A new Connection is built from the stored driver, URL and credentials on every call;
        // nothing is cached.
        return ConnectionFactory.createDatabase(option.getDriverClass(), option.getUrl(), option.getUsername(), option.getPassword());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ServerConfig cloned = (ServerConfig) super.clone();
        // Each holder is cloned, so setting a value on the copy leaves the original's holder
        // untouched.
        cloned.servletName = (Conf<String>) servletName.clone();
        cloned.reportServletName = (Conf<String>) reportServletName.clone();
        cloned.serverCharset = (Conf<String>) serverCharset.clone();
        cloned.tokenFromCookie = (Conf<Boolean>) tokenFromCookie.clone();
        return cloned;
    }
}
