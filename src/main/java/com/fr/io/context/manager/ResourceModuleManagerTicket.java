/*
 * Cluster hook that owns the single manager and decides which form of it callers get. beforeJoin
 * takes a cluster lock keyed by the manager class, approach wraps that same manager in an RPC
 * proxy using the lock, onLeft drops the proxy, and getManager returns the proxy while it exists,
 * else the local manager.
 */
package com.fr.io.context.manager;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.proxy.filter.AnnotationInvocationFilter;

public class ResourceModuleManagerTicket extends ClusterTicketAdaptor {

    private ClusterLock lock;
    private ResourceModuleManagerProvider manager = new ResourceModuleManager();
    /**
     * volatile so a proxy set or cleared by a cluster callback is seen by threads calling
     * getManager.
     */
    private volatile ResourceModuleManagerProvider proxy = null;
    private static volatile ResourceModuleManagerTicket instance = new ResourceModuleManagerTicket();

    public static ResourceModuleManagerTicket getInstance() {
        return instance;
    }

    public ResourceModuleManagerTicket() {
    }

    @Override
    public void beforeJoin(){
        this.lock = ClusterBridge.getLockFactory().get(ResourceModuleManager.class);
    }

    @Override
    public void approach(ClusterToolKit kit){
        this.proxy = kit.getRPCProxyFactory()
                .newBuilder(this.manager)
                .setInvokeFilter(new AnnotationInvocationFilter())
                .setClusterLock(this.lock)
                .build();
    }

    @Override
    public void onLeft() {
        this.proxy = null;
    }

    public ResourceModuleManagerProvider getManager() {
        if (this.proxy == null) {
            return this.manager;
        }
        return this.proxy;
    }
}
