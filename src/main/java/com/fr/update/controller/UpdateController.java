package com.fr.update.controller;

/**
 * 升级服务管理
 */
public interface UpdateController {
    /**
     * 开始服务
     */
    void start();

    /**
     * 停止服务
     */
    void stop();
}
