package com.fr.io.base.listener;

/**
 * 仓库事件监听器
 */
public interface RepositoryEventListener {
    /**
     * 仓库屏蔽前监听
     */
    void beforeMasked();

    /**
     * 仓库屏蔽后监听
     */
    void afterMasked();

    /**
     * 仓库切换前监听
     */
    void beforeSwitched();

    /**
     * 仓库切换后监听
     */
    void afterSwitched();

    /**
     * 仓库挂载前监听
     */
    void beforeAttached();

    /**
     * 仓库挂载后监听
     */
    void afterAttached();

    /**
     * 仓库卸载前监听
     */
    void beforeOffered();

    /**
     * 仓库卸载后监听
     */
    void afterOffered();

    /**
     * 仓库废弃前监听
     */
    void beforeDiscarded();

    /**
     * 仓库废弃后监听
     */
    void afterDiscarded();
}
