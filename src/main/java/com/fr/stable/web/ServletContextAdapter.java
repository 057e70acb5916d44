package com.fr.stable.web;

/**
 * 系统类，WebServlet在启动停止时的监听
 */
public abstract class ServletContextAdapter implements ServletContextListener {

    /**
     * 启动
     */
    @Override
    public void onServletStart() {
    }

    /**
     * 停止
     */
    @Override
    public void onServletStop() {
    }
}
