/*
 * Redis cluster monitor settings that add nothing to the base monitor config. getInstance fetches
 * the object from ConfigContext once and returns the cached copy afterwards.
 */
package com.fr.cluster.engine.assist.monitor.config;

import com.fr.config.ConfigContext;
import com.fr.health.detector.config.AbstractMonitorConfig;

/**
 * Redis集群监控配置信息
 */
public class RedisClusterMonitorConfig extends AbstractMonitorConfig {

    /**
     * 配置类的单例
     */
    private static volatile RedisClusterMonitorConfig instance;

    /**
     * 单例模式
     *
     * @return 配置类的单例
     */
    public static RedisClusterMonitorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(RedisClusterMonitorConfig.class);
        }
        return instance;
    }
}
