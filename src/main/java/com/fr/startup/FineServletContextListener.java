/*
 * Servlet hook that drives the startup singleton: on startup it stores the servlet context, starts
 * the server side and then Spring; on shutdown it stops them.
 */
package com.fr.startup;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * application启动类.
 *
 * 初始化 servlet context, 启动服务模块并初始化 spring
 */
public class FineServletContextListener implements ServletContextListener {
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        FineWebApplicationStartup.getInstance().init(sce.getServletContext());
        FineWebApplicationStartup.getInstance().start();
        // The Spring starter exists only after start() has run, so these three calls must stay in
        // this order.
        FineWebApplicationStartup.getInstance().getSpringStarter().start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        FineWebApplicationStartup.getInstance().stop();
    }
}
