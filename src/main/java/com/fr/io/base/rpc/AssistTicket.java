/*
 * Singleton holder that hands out the ResourceAssistProvider. Until approach has run it returns
 * the plain local ClusterResourceAssist; after that it returns the cluster RPC proxy built around
 * that same instance.
 */
package com.fr.io.base.rpc;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.proxy.filter.AnnotationInvocationFilter;

/**
 * 集群票据，提供ClusterResourceAssist的RPC代理，未接入集群时返回本地实现
 */
public class AssistTicket extends ClusterTicketAdaptor {

    private ClusterLock lock;

    private final ResourceAssistProvider ASSIST = new ClusterResourceAssist();

    /**
     * Volatile, so getAssist on other threads sees the proxy once approach has set it.
     */
    private volatile ResourceAssistProvider proxy;

    private static final AssistTicket INSTANCE = new AssistTicket();

    public static AssistTicket getInstance() {
        return INSTANCE;
    }

    @Override
    public void beforeJoin() {
        lock = ClusterBridge.getLockFactory().get(ClusterResourceAssist.class);
    }

    @Override
    public void approach(ClusterToolKit kit) {

        // Uses the lock fetched in beforeJoin, so that callback must have run first, or a null
        // lock is passed. Calls through the proxy are async and are not run locally first.
        proxy = kit.getRPCProxyFactory().newBuilder(ASSIST)
                .setInvokeFilter(new AnnotationInvocationFilter())
                .setClusterLock(lock)
                .setAsync(true)
                .setInvokeLocalFirst(false)
                .build();
    }

    public ResourceAssistProvider getAssist() {
        if (proxy == null) {
            return ASSIST;
        }
        return proxy;
    }


}
