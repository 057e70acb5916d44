package com.fr.io.base.listener;

/**
 * 仓库状态监听器接口
 */
public interface ListenerProvider {
    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    void addRepoEventListener(RepositoryEventListener listener);

    /**
     * 移除监听器
     *
     * @param listener 监听器
     */
    void removeRepoEventListener(RepositoryEventListener listener);

    /**
     * 获取当前仓库下所有监听器
     *
     * @return 监听器数组
     */
    RepositoryEventListener[] getListeners();
}
