/*
 * Keeps a static, thread-safe registry of services keyed by their lower-cased action op, filled
 * through registerGroupService.
 */
package com.fr.web.core;

import com.fr.stable.fun.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按op登记的服务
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
        // Services that are null or have no op are skipped, and keys are lower-cased, so "Export"
        // and "export" share one entry and the later one replaces the earlier.
        SERVICES.put(service.actionOP().toLowerCase(), service);
    }
}
