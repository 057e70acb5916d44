/*
 * A recorder that stores nothing, built once and shared by every caller.
 */
package com.fr.performance.recorder;

/**
 * 什么都不记录的记录器, 所有线程共用一个
 */
public class EmptyPerformanceRecorder extends AbstractPerformanceRecorder {

    private static final EmptyPerformanceRecorder INSTANCE = new EmptyPerformanceRecorder();

    /**
     * The private constructor keeps INSTANCE the only object of this class.
     */
    private EmptyPerformanceRecorder() {
    }

    public static EmptyPerformanceRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * 共用的实例不保存模板名
     */
    @Override
    public void setWorkBookName(String name) {
        // 不记录
    }
}
