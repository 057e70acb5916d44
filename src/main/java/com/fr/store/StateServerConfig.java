/*
 * Holds the state server's settings in configuration holders, so reads and writes go through the
 * configuration framework. The type string defaults to "standalone" and the share flag defaults to
 * false.
 */
package com.fr.store;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 状态服务器配置
 * The type of the state server ("standalone", "redis" or "redis_cluster") and whether it is
 * shared with other deployments.
 */
public class StateServerConfig extends DefaultConfiguration {

    private static volatile StateServerConfig instance;

    @Identifier("type")
    private Conf<String> type = Holders.simple("standalone");

    @Identifier("shareMode")
    private Conf<Boolean> shareMode = Holders.simple(false);

    /**
     * The first call fetches the instance from ConfigContext and keeps it in the volatile field.
     * Later calls return the kept instance without asking again.
     */
    public static StateServerConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(StateServerConfig.class);
        }
        return instance;
    }

    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public boolean isShareMode() {
        return shareMode.get();
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode.set(shareMode);
    }
}
