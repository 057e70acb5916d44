package com.fr.cache;

/**
 * 缓存、存储和缓存管理器的状态
 */
public enum Status {

    /**
     * 尚未初始化
     */
    STATUS_UNINITIALISED,

    /**
     * 可用
     */
    STATUS_ALIVE,

    /**
     * 已关闭
     */
    STATUS_SHUTDOWN
}
