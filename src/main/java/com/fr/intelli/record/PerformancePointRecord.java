package com.fr.intelli.record;

/**
 * Implemented by intercepted objects to supply the ConsumePoint that is actually submitted.
 */
public interface PerformancePointRecord {
    /**
     *
     * @param cPoint ConsumePoint实例
     * @param args 被代理对象被调用方法的参数
     */
    ConsumePoint recordPoint(ConsumePoint cPoint, Object... args);
}
