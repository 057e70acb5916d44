package com.fr.performance;

/**
 * 扩展的性能管理
 */
public interface ExtendPerformanceManager {

    /**
     * 把当前线程与会话绑定
     *
     * @param sessionID 会话ID
     */
    void bindSessionInfo(String sessionID);
}
