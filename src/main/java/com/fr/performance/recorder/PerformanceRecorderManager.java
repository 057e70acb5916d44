package com.fr.performance.recorder;

/**
 * 性能记录器的管理: 每个线程一个记录器
 */
public interface PerformanceRecorderManager {

    /**
     * 当前线程的记录器
     */
    PerformanceRecorder getThreadPerformanceRecorder();

    /**
     * 清空记录
     */
    void reset();

    /**
     * 是否启用记录
     */
    boolean isEnabled();

    /**
     * 设置当前线程是否记录
     */
    void setThreadEnabled(boolean enable);
}
