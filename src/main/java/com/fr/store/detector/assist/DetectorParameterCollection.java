package com.fr.store.detector.assist;

import java.util.Map;

/**
 * 检测器参数收集类
 *
 */
public interface DetectorParameterCollection {

    /**
     * 是否开启
     */
    boolean isOpen();

    /**
     * 设置是否开启
     */
    void setOpen(boolean open);

    /**
     * 获得使用的系统
     */
    String getSystem();

    /**
     * 设置使用的系统
     */
    void setSystem(String system);

    /**
     * 获得配置
     */
    Map<String, Object> getConfig();

    /**
     * 设置配置
     */
    void setConfig(Map<String, Object> config);
}
