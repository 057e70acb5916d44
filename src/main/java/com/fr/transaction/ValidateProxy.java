/*
 * Gives access to the validation config, through a cluster RPC proxy once one is built and through
 * the local ValidateConfigManger until then. As a cluster ticket it takes a cluster lock keyed on
 * ValidateConfigManger in beforeJoin, builds the proxy in approach, and releases the lock in
 * afterJoin, so afterJoin needs the lock that beforeJoin stored.
 */
package com.fr.transaction;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.proxy.filter.AnnotationInvocationFilter;
import com.fr.config.ValidateConfigProvider;
import com.fr.config.holder.ValidateConfigManger;

/**
 * 集群环境下通过RPC代理访问校验配置
 */
public class ValidateProxy extends ClusterTicketAdaptor {

    private ClusterLock lock;
    private ValidateConfigProvider manager = null;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads; the second null check inside the lock stops two threads from both creating
     * one.
     */
    private static volatile ValidateProxy validateTicket = null;


    public static ValidateProxy getInstance() {
        if (validateTicket == null) {
            synchronized (ValidateProxy.class) {
                if (validateTicket == null) {
                    validateTicket = new ValidateProxy();
                }
            }
        }

        return validateTicket;
    }

    @Override
    public void beforeJoin() {
        lock = ClusterBridge.getLockFactory().get(ValidateConfigManger.class);
        lock.lock();
    }

    @Override
    public void approach(ClusterToolKit kit) {
        // The proxy wraps the local manager instance with an AnnotationInvocationFilter, and from
        // here on getValidateManager returns it.
        manager = (ValidateConfigProvider) kit.getRPCProxyFactory()
                .newBuilder(ValidateConfigManger.getInstance())
                .setInvokeFilter(new AnnotationInvocationFilter())
                .build();
    }

    @Override
    public void afterJoin() {
        lock.unlock();
    }

    public ValidateConfigProvider getValidateManager() {
        if (manager != null) {
            return manager;
        }
        // Before approach runs, or if it never runs, callers get the local manager.
        return ValidateConfigManger.getInstance();
    }
}
