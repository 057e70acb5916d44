package com.fr.io.base.arch;

import java.io.Serializable;

/**
 * 修改检测
 */
public interface ModificationMonitorProvider extends Runnable, Serializable {


    /**
     * 启动监听器
     */
    void start();

    /**
     * 停止监听器
     */
    void stop();

    /**
     * 检查修改产生的影响
     */
    void check();
}
