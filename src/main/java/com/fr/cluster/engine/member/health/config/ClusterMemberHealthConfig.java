/*
 * Exposes one process-wide cluster member health monitor config, fetched lazily from ConfigContext
 * on first use and cached in a volatile static field.
 */
package com.fr.cluster.engine.member.health.config;

import com.fr.config.ConfigContext;
import com.fr.health.detector.config.AbstractMonitorConfig;

public class ClusterMemberHealthConfig extends AbstractMonitorConfig {

    private static volatile ClusterMemberHealthConfig instance;

    public static ClusterMemberHealthConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterMemberHealthConfig.class);
        }
        return instance;
    }


}
