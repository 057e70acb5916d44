/*
 * Eagerly created singleton ClusterToolKit that hands out the shared invoker manager and RPC proxy
 * factory singletons. It keeps no state of its own, so each call returns whatever the getInstance
 * method of those classes returns.
 */
package com.fr.cluster.engine.rpc.ticket;

import com.fr.cluster.engine.rpc.base.ClusterInvokerManager;
import com.fr.cluster.engine.rpc.proxy.FineRPCProxyFactory;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.base.ClusterInvokerFactory;
import com.fr.cluster.rpc.proxy.RPCProxyFactory;

public class FineClusterToolKit implements ClusterToolKit {

    private static final FineClusterToolKit INSTANCE = new FineClusterToolKit();

    public static FineClusterToolKit getInstance() {
        return INSTANCE;
    }

    private FineClusterToolKit() {
    }

    @Override
    public ClusterInvokerFactory getInvokerFactory() {
        return ClusterInvokerManager.getInstance();
    }

    @Override
    public RPCProxyFactory getRPCProxyFactory() {
        return FineRPCProxyFactory.getInstance();
    }
}
