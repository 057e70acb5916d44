package com.fr.stable.module;

/**
 * 旧式的功能模块：由 com.fr.general.ModuleContext 按类名创建、启动和停止
 */
public interface Module {

    /**
     * 启动模块
     */
    void start();

    /**
     * 所有模块都启动之后调用
     */
    void startFinish();

    /**
     * 停止模块
     */
    void stop();

    /**
     * @return 模块的国际化名字
     */
    String getInterNationalName();

    /**
     * @return 启动事件里使用的模块名
     */
    String getRealInternationalName();
}
