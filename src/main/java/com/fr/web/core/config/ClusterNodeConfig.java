/*
 * Holds the cluster-node HTTPS switch, default false, under namespace "ClusterNodeConfig";
 * getInstance caches the ConfigContext instance on first call.
 */
package com.fr.web.core.config;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class ClusterNodeConfig extends Configuration {
    private static ClusterNodeConfig self = null;
    private Conf<Boolean> useHttps = Holders.simple(false);

    public static ClusterNodeConfig getInstance() {
        if (self == null) {
            self = ConfigContext.getConfigInstance(ClusterNodeConfig.class);
        }
        return self;
    }

    public boolean isUseHttps() {
        return useHttps.get();
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps.set(useHttps);
    }

    @Override
    public String getNameSpace() {
        return "ClusterNodeConfig";
    }
}
