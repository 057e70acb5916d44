/*
 * Contract for the toolkit handed to tickets, giving access to remote invokers and RPC proxy
 * creation.
 */
package com.fr.cluster.entry;

import com.fr.cluster.rpc.base.ClusterInvokerFactory;
import com.fr.cluster.rpc.proxy.RPCProxyFactory;

public interface ClusterToolKit {

    /**
     * 获取远程调用的设施
     */
    ClusterInvokerFactory getInvokerFactory();

    /**
     * 获取RPC代理创造工具
     */
    RPCProxyFactory getRPCProxyFactory();
}
