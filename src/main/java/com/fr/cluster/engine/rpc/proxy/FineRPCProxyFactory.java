/*
 * Singleton entry point that creates RPCProxyBuilder instances bound to the ClusterInvokerManager
 * singleton. build(t) is shorthand for newBuilder(t).build(), with every option left at its
 * default.
 */
package com.fr.cluster.engine.rpc.proxy;

import com.fr.cluster.engine.rpc.base.ClusterInvokerManager;
import com.fr.cluster.rpc.proxy.RPCProxyFactory;

/**
 * 静态工厂
 */
public class FineRPCProxyFactory implements RPCProxyFactory {

    private static final RPCProxyFactory INSTANCE = new FineRPCProxyFactory();

    private FineRPCProxyFactory() {
    }

    public static RPCProxyFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> T build(T t) {
        return this.newBuilder(t).build();
    }

    @Override
    public <T> Builder<T> newBuilder(T t) {
        return new RPCProxyBuilder<T>(t, ClusterInvokerManager.getInstance());
    }
}
