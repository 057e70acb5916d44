/*
 * Holds the single process-wide executor for session-timeout tasks, which starts as the no-op
 * EMPTY and is reset to it by clear. registerExecutor replaces it for all later getExecutor
 * callers.
 */
package com.fr.web.session;

public class TimeoutSessionTaskExecutorFactory {

    private static TimeoutSessionTaskExecutor executor = TimeoutSessionTaskExecutor.EMPTY;


    /**
     * 注册执行器到工厂中
     *
     * @param executor 执行器
     */
    public static void registerExecutor(TimeoutSessionTaskExecutor executor) {
        TimeoutSessionTaskExecutorFactory.executor = executor;
    }

    /**
     * 获取静态工厂内部注册的的执行器
     *
     * @return 执行器
     */
    public static TimeoutSessionTaskExecutor getExecutor() {
        return executor;
    }

    /**
     * 重置执行器为空实现。
     */
    public static void clear() {
        executor = TimeoutSessionTaskExecutor.EMPTY;
    }
}
