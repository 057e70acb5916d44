package com.fr.stable.lifecycle;

/**
 * 导致启动失败的致命错误的类型
 */
public enum ErrorType {
    /**
     * 平台数据库（FineDB）不可用
     */
    FINEDB,
    /**
     * WebSocket服务无法启动，例如端口被占用
     */
    WEBSOCKET
}
