/*
 * Holds persisted settings for cluster time monitoring: the number of checks, the failures
 * allowed, the tolerated gap between node time and the time server, the clock's own deviation, and
 * the detection interval. Each value lives in a Conf holder stored under its @Identifier name and
 * is read or written through plain getters and setters. getInstance caches the object obtained
 * from ConfigContext.
 */
package com.fr.cluster.engine.assist.monitor.config;

import com.fr.config.ConfigContext;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.health.detector.config.AbstractMonitorConfig;

/**
 * 集群时间监控配置信息
 */
public class ClusterTimeMonitorConfig extends AbstractMonitorConfig {
    /**
     * Defaults to 3 checks per round.
     */
    @Identifier("sumCount")
    private Conf<Integer> sumCount = Holders.simple(3);
    /**
     * Defaults to 1 permitted failure out of the sumCount checks.
     */
    @Identifier("permitCount")
    private Conf<Integer> permitCount = Holders.simple(1);
    /**
     * Allowed deviation from the time server, default 10000.
     */
    @Identifier("permitError")
    private Conf<Long> permitError = Holders.simple(10000L);
    /**
     * Clock self-deviation, default 0.
     */
    @Identifier("timeDeviation")
    private Conf<Long> timeDeviation = Holders.simple(0L);
    @Identifier("detectorInterval")
    private Conf<Integer> detectorInterval = Holders.simple(6);

    /**
     * 配置类的单例
     */
    private static volatile ClusterTimeMonitorConfig instance;

    /**
     * 单例模式
     *
     * @return 配置类的单例
     */
    public static ClusterTimeMonitorConfig getInstance() {
        // Only a call that finds the cache null goes to ConfigContext; later calls return the
        // cached object.
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterTimeMonitorConfig.class);
        }
        return instance;
    }

    /**
     * 获取监测次数
     *
     * @return 监测次数
     */
    public int getSumCount() {
        return this.sumCount.get();
    }

    /**
     * 设置检测次数
     *
     * @param perSumCount
     */
    public void setSumCount(int perSumCount) {
        // Writes through the Conf holder, so getSumCount returns the new value afterwards.
        this.sumCount.set(perSumCount);
    }

    /**
     * 获取允许失败次数
     *
     * @return 允许失败次数
     */
    public int getPermitCount() {
        return this.permitCount.get();
    }

    /**
     * 设置允许失败次数
     *
     * @param permitCount
     */
    public void setPermitCount(int permitCount) {
        this.permitCount.set(permitCount);
    }

    /**
     * 获取集群节点获取的时间和时间服务器允许偏差值
     *
     * @return 允许偏差值
     */
    public long getPermitError() {
        return this.permitError.get();
    }

    /**
     * 设置允许偏差值
     *
     * @param permitError
     */
    public void setPermitError(long permitError) {
        this.permitError.set(permitError);
    }

    /**
     * 获取时钟自身的偏差值
     *
     * @return 偏差值
     */
    public long getTimeDeviation() {
        return this.timeDeviation.get();
    }

    /**
     * 设置时钟自身的偏差值
     *
     * @param timeDeviation
     */
    public void setTimeDeviation(long timeDeviation) {
        this.timeDeviation.set(timeDeviation);
    }

    /**
     * Overrides the base class interval with this config's own stored value, default 6.
     */
    @Override
    public int getDetectorInterval() {
        return this.detectorInterval.get();
    }

    @Override
    public void setDetectorInterval(int detectorInterval) {
        this.detectorInterval.set(detectorInterval);
    }

}
