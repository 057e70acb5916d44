package com.fr.web.core;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按op登记的服务, 查找时插件提供的服务优先
 */
public class ReportDispatcher {

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

    private ReportDispatcher() {
    }

    /**
     * 注册一组服务, op相同时后注册的替换先注册的
     */
    public static void registerGroupService(Service[] services) {
        if (services == null) {
            return;
        }
        for (Service service : services) {
            registerService(service);
        }
    }

    /**
     * 注册服务
     */
    private static void registerService(Service service) {
        if (service == null || service.actionOP() == null) {
            return;
        }
        SERVICES.put(service.actionOP().toLowerCase(), service);
    }

    /**
     * 找到处理op的服务, 没有时为null
     */
    public static Service getService(String op) {
        if (op == null) {
            return null;
        }
        ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (manager != null) {
            Service[] plugins = manager.getServices();
            if (plugins != null) {
                for (Service service : plugins) {
                    if (service != null && op.equalsIgnoreCase(service.actionOP())) {
                        return service;
                    }
                }
            }
        }
        return SERVICES.get(op.toLowerCase());
    }
}
