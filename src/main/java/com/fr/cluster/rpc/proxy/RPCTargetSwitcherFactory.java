/*
 * Builds the target switching strategy a proxy uses for cluster calls, either one that waits for
 * remote results or an asynchronous one. The asynchronous one sends the call with a callback from
 * RemoteResultHandlerHelper, so remote results reach the RemoteResultHandler later while the proxy
 * method returns at once.
 */
package com.fr.cluster.rpc.proxy;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.rpc.CastDiscardOwnInvokerHandler;
import com.fr.rpc.Invocation;

/**
 * 目标切换策略的工厂
 */
public class RPCTargetSwitcherFactory {

    private static final RPCTargetSwitcherFactory INSTANCE = new RPCTargetSwitcherFactory();

    private RPCTargetSwitcherFactory() {

    }

    public static RPCTargetSwitcherFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param async 是否异步，异步时远程结果交给结果处理器，代理方法不等待远程返回
     * @return 目标切换策略
     */
    public BaseRPCTargetSwitcher build(boolean async) {
        if (async) {
            return new AsyncRPCTargetSwitcher();
        }
        return new RPCTargetSwitcher();
    }

    /**
     * 异步的目标切换策略：远程调用发出后立即返回，发往单个节点时返回 null，
     * 发往所有节点时返回本地执行的结果
     */
    private static class AsyncRPCTargetSwitcher extends BaseRPCTargetSwitcher {

        @Override
        protected Object invokeTarget(ClusterInvoker invoker, ClusterNode node, Invocation invocation, RemoteResultHandler handler) throws Throwable {
            // The proxy gets null right away; the node's result reaches the handler only through
            // the adaptor.
            invoker.invoke(node, invocation, RemoteResultHandlerHelper.newAdaptor(handler, invocation));
            return null;
        }

        @Override
        protected Object invokeAll(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
            // The invocation is tagged with this node's ID from the cluster view before it is cast
            // to all nodes, and the local call then runs directly below.
            CastDiscardOwnInvokerHandler.decorate(invocation, ClusterBridge.getView().getCurrent().getID());
            invoker.invokeAll(invocation, RemoteResultHandlerHelper.newAdaptor(handler, invocation));
            // The method runs on the local target in the calling thread, and its return value, not
            // any remote one, is what the proxy returns.
            return invocation.getMethod().invoke(target, invocation.getParams());
        }
    }
}
