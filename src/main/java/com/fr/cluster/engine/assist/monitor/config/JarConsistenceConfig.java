/*
 * Jar-consistency monitor settings that add nothing to the base monitor config. getInstance
 * fetches the object from ConfigContext once and returns the cached copy afterwards.
 */
package com.fr.cluster.engine.assist.monitor.config;

import com.fr.config.ConfigContext;
import com.fr.health.detector.config.AbstractMonitorConfig;

/**
 * jar包是否一致 配置文件
 */
public class JarConsistenceConfig extends AbstractMonitorConfig {

    /**
     * 配置类的单例
     */
    private static volatile JarConsistenceConfig instance;

    /**
     * 单例模式
     *
     * @return JarConsistenceConfig
     */
    public static JarConsistenceConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(JarConsistenceConfig.class);
        }
        return instance;
    }
}
