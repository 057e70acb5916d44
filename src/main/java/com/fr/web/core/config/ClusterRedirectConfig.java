/*
 * Holds the limits for forwarding requests between cluster nodes. HttpClientHandler turns the
 * socket, connection and connection-request timeouts into its RequestConfig, where they are
 * milliseconds (defaults 90000, 10000 and 10000). maxErrorStatusTryTime (8) and maxBlockTimeOut
 * (90000) are also stored here. getInstance caches the ConfigContext instance on first call.
 */
package com.fr.web.core.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class ClusterRedirectConfig extends DefaultConfiguration {

    private static ClusterRedirectConfig self = null;

    private Conf<Integer> socketTimeout = Holders.simple(90000);

    private Conf<Integer> connectionTimeout = Holders.simple(10000);

    private Conf<Integer> connectionRequestTimeout = Holders.simple(10000);

    private Conf<Integer> maxErrorStatusTryTime = Holders.simple(8);

    private Conf<Long> maxBlockTimeOut = Holders.simple(90000L);

    public static ClusterRedirectConfig getInstance() {
        if (self == null) {
            self = ConfigContext.getConfigInstance(ClusterRedirectConfig.class);
        }
        return self;
    }

    public int getSocketTimeout() {
        return socketTimeout.get();
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout.set(socketTimeout);
    }

    public int getConnectionTimeout() {
        return connectionTimeout.get();
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout.set(connectionTimeout);
    }

    public int getConnectionRequestTimeout() {
        return connectionRequestTimeout.get();
    }

    public void setConnectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout.set(connectionRequestTimeout);
    }

    public int getMaxErrorStatusTryTime() {
        return maxErrorStatusTryTime.get();
    }

    public void setMaxErrorStatusTryTime(int maxErrorStatusTryTime) {
        this.maxErrorStatusTryTime.set(maxErrorStatusTryTime);
    }

    public long getMaxBlockTimeOut() {
        return maxBlockTimeOut.get();
    }

    public void setMaxBlockTimeOut(long maxBlockTimeOut) {
        this.maxBlockTimeOut.set(maxBlockTimeOut);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references only, so each Conf holder is cloned too; otherwise
        // setters on the copy would change the original's values.
        ClusterRedirectConfig config = (ClusterRedirectConfig) super.clone();
        config.socketTimeout = (Conf<Integer>) socketTimeout.clone();
        config.connectionTimeout = (Conf<Integer>) connectionTimeout.clone();
        config.connectionRequestTimeout = (Conf<Integer>) connectionRequestTimeout.clone();
        config.maxErrorStatusTryTime = (Conf<Integer>) maxErrorStatusTryTime.clone();
        config.maxBlockTimeOut = (Conf<Long>) maxBlockTimeOut.clone();

        return config;
    }
}
