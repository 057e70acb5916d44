/*
 * Supplies the monitor configuration, which getInstance fetches from ConfigContext on first call
 * and keeps in a volatile static.
 */
package com.fr.health.detector.config;

import com.fr.config.ConfigContext;

/**
 * @Description 默認 module health monitor config
 */
public class DefaultHealMonitorConfig extends AbstractMonitorConfig {
    private static volatile DefaultHealMonitorConfig instance = null;

    public static DefaultHealMonitorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(DefaultHealMonitorConfig.class);
        }
        return instance;
    }
}
