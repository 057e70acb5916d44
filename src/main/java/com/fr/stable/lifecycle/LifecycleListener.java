package com.fr.stable.lifecycle;

/**
 * 生命周期事件的监听器
 */
public interface LifecycleListener {

    /**
     * 事件发生时执行
     */
    void on();
}
