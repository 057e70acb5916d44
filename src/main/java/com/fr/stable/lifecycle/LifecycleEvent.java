package com.fr.stable.lifecycle;

/**
 * 生命周期事件
 */
public enum LifecycleEvent {
    /**
     * 开始启动前
     */
    BeforeStart,
    /**
     * 启动完成后
     */
    AfterStart,
    /**
     * 开始停止前
     */
    BeforeStop,
    /**
     * 停止完成后
     */
    AfterStop
}
