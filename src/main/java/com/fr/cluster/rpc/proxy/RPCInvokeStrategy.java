package com.fr.cluster.rpc.proxy;

import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.rpc.Invocation;

/**
 * 代理方法的调用策略
 * Decides how one proxied call is run: locally, on remote nodes, or both, and which value the
 * proxy returns.
 */
public interface RPCInvokeStrategy {

    /**
     * 执行一次调用
     *
     * @param invoker    集群调用器
     * @param target     本地的被代理对象
     * @param invocation 调用
     * @param handler    远程结果处理
     * @return 代理方法的返回值
     * @throws Throwable 调用出错
     */
    Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable;
}
