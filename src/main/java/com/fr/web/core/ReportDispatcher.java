package com.fr.web.core;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按请求参数op把请求分派给注册的服务, 插件提供的服务优先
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
    public static void registerService(Service service) {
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

    /**
     * 分派请求
     *
     * @return 是否有服务处理了该请求
     */
    public static boolean dispatchRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        Service service = getService(op);
        if (service == null) {
            return false;
        }
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        if (StringUtils.isNotEmpty(sessionID)) {
            SessionPoolManager.updateSessionID(sessionID);
        }
        try {
            service.process(req, res, op, sessionID);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }
        return true;
    }
}
