package com.fr.data.dao;

/**
 * 会话对数据库的操作方式
 */
public enum DatabaseAction {
    /**
     * 普通操作
     */
    NORMAL
}
