/*
 * Exposes the calling thread's stack as an array of classes by subclassing SecurityManager, which
 * makes its protected getClassContext reachable through one shared static instance.
 */
package com.fr.stack;

/**
 * 获取当前线程栈的位置
 */
public final class StackDetector {
    /**
     * 借助 SecurityManager 公开受保护的 getClassContext
     */
    private static class Detector extends SecurityManager {
        @Override
        public Class[] getClassContext() {
            return super.getClassContext();
        }
    }

    private static final Detector DETECTOR = new Detector();

    private StackDetector() {

    }

    /**
     * 获取当前线程栈位置
     */
    public static Class[] currentClassContext() {
        return DETECTOR.getClassContext();
    }
}
