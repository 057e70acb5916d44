package com.fr.cluster.rpc.proxy;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.base.ClusterInvokerHelper;
import com.fr.rpc.CastDiscardOwnInvokerHandler;
import com.fr.rpc.Invocation;

/**
 * 同步的目标切换策略
 * A call to one node returns that node's value and rethrows its exception. A call to all nodes
 * waits for every remote result, then runs locally and returns the local value.
 */
public class RPCTargetSwitcher extends BaseRPCTargetSwitcher {

    public RPCTargetSwitcher() {

    }

    @Override
    protected Object invokeTarget(ClusterInvoker invoker, ClusterNode node, Invocation invocation, RemoteResultHandler handler) throws Throwable {
        return ClusterInvokerHelper.invoke(invoker, node, invocation);
    }

    @Override
    protected Object invokeAll(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
        // 标记本节点，接收方的 CastDiscardOwnInvokerHandler 会丢弃自己发出的广播
        CastDiscardOwnInvokerHandler.decorate(invocation, ClusterBridge.getView().getCurrent().getID());
        // Remote results reach the handler, and onFinish is called, before the local call runs. A
        // failure returned in a result goes to onError and does not stop local execution.
        RemoteResultHandlerHelper.finish(handler, invocation, invoker.invokeAll(invocation));
        return invocation.getMethod().invoke(target, invocation.getParams());
    }
}
