package com.fr.stable.web;

/**
 * 监听web容器的启动和停止
 */
public interface ServletContextListener {

    /**
     * 容器启动后
     */
    void onServletStart();

    /**
     * 容器停止时
     */
    void onServletStop();
}
