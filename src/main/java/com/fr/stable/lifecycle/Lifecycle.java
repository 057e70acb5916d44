package com.fr.stable.lifecycle;

/**
 * 生命周期：启动、停止和运行状态
 */
public interface Lifecycle {

    /**
     * 启动
     */
    void start();

    /**
     * 停止
     */
    void stop();

    /**
     * @return 是否已启动且尚未停止
     */
    boolean isRunning();

    /**
     * 注册一个只执行一次的监听器，在下一次发生指定的生命周期事件时执行
     *
     * @param event    生命周期事件
     * @param listener 监听器
     * @return 当前生命周期对象，便于链式调用
     */
    Lifecycle once(LifecycleEvent event, LifecycleListener listener);
}
