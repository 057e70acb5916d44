/*
 * Contract for a state-service detector of one type: accept matches a type name, ping checks
 * submitted settings, pingAndSet also applies them, getStateServiceConfig reports current
 * settings, and testConnection checks the stored service.
 */
package com.fr.store.detector;

import com.fr.store.detector.assist.DetectorParameterCollection;

public interface Detector {

    /**
     * 判断是否接受该类型
     */
    boolean accept(String type);

    /**
     * 获得类型名称
     */
    String getType();

    /**
     * 建造信息
     */
    Detector build();

    /**
     * ping一下对应类型，设置对应类型对应的状态服务
     */
    boolean pingAndSet(DetectorParameterCollection collection) throws Exception;

    /**
     * ping一下对应类型，不设置
     */
    void ping(DetectorParameterCollection collection) throws Exception;

    /**
     * 获取状态服务配置
     */
    DetectorParameterCollection getStateServiceConfig() throws Exception;

    /**
     * 测试是否连接成功
     */
    boolean testConnection() throws Exception;

}
