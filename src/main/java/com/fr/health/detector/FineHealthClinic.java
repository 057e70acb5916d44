package com.fr.health.detector;

/**
 * @Description 健康检测诊所 生命周期跟随节点
 *     健康检测中心
 */
public interface FineHealthClinic {
    /**
     * 注册主动检测器
     * @param activeFineHealthDetectorClient
     */
    void registerActiveDetector(FineHealthDetectorClient activeFineHealthDetectorClient);

    /**
     * 注册主动检测器
     * @param activeFineHealthDetectorClient
     */
    void registerActiveDetector(FineHealthDetectorClient activeFineHealthDetectorClient, boolean autostart);

    /**
     * 注销主动检测器
     * @param activeFineHealthDetectorClient
     */
    void unRegisterActiveDetector(FineHealthDetectorClient activeFineHealthDetectorClient);
    /**
     * 开始所有检测
     */
    void startAllDetectors();

    /**
     * 停止所有检测
     */
    void stop();
}
