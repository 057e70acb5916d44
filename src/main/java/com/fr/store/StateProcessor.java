package com.fr.store;

/**
 * 过期状态的清理者
 */
public interface StateProcessor {

    /**
     * 移除已过期的状态
     */
    void removeExpireState();
}
