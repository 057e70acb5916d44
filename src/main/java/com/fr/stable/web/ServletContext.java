/*
 * Keeps one static, shared list of servlet listeners and notifies them. Listeners are called in
 * the order they were registered. Stopping first notifies the plugin listener registration and
 * then each listener. Starting notifies only the registered listeners.
 */
package com.fr.stable.web;

import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;

import java.util.List;

/**
 * 系统类，WebServlet在启动停止时的监听
 */
public class ServletContext {
    /**
     * The list comes from the plugin sandbox collections rather than being a plain list.
     */
    private static List<ServletContextListener> servletContextListeners = PluginSandboxCollections.newSandboxList();

    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    public static void addServletContextListener(ServletContextListener listener) {
        servletContextListeners.add(listener);
    }

    /**
     * 停止
     */
    public static void fireServletStopListener() {
        // The plugin registration is told about the stop before any registered listener is called.
        PluginListenerRegistration.getInstance().onServletStop();
        for (ServletContextListener listener : servletContextListeners) {
            listener.onServletStop();
        }
    }

    /**
     * 启动
     */
    public static void fireServletStartListener() {
        for (ServletContextListener listener : servletContextListeners) {
            listener.onServletStart();
        }
    }
}
