/*
 * Picks one of four RPCInvokeStrategy implementations from the async and invokeLocalFirst flags.
 * Each strategy first passes the current node's ID to CastDiscardOwnInvokerHandler.decorate. It
 * then runs the method on the local target and calls invokeAll on the cluster invoker, in the
 * order its class name gives. Sync strategies pass invokeAll's result to
 * RemoteResultHandlerHelper.finish, while async ones give invokeAll an adaptor wrapping the result
 * handler. In every case the caller of the proxy receives the local target's return value.
 */
package com.fr.cluster.engine.rpc.proxy.components;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.proxy.RPCInvokeStrategy;
import com.fr.cluster.rpc.proxy.RemoteResultHandler;
import com.fr.cluster.rpc.proxy.RemoteResultHandlerHelper;
import com.fr.rpc.CastDiscardOwnInvokerHandler;
import com.fr.rpc.Invocation;

/**
 * 默认策略工厂类
 */
public class DefaultInvokeStrategyFactory {

    private static final DefaultInvokeStrategyFactory INSTANCE = new DefaultInvokeStrategyFactory();

    private DefaultInvokeStrategyFactory() {

    }

    public static DefaultInvokeStrategyFactory getInstance() {
        return INSTANCE;
    }

    /**
     * async is tested before invokeLocalFirst. For example, build(true, false) fails the first
     * check and returns AsyncInvokeLocalLater.
     */
    public RPCInvokeStrategy build(boolean async, boolean invokeLocalFirst) {
        // 异步并且本地优先
        if (async && invokeLocalFirst) {
            return new AsyncInvokeLocalFirst();
        }

        // 异步true，本地优先false
        if (async) {
            return new AsyncInvokeLocalLater();
        }

        // 异步false，本地优先true
        if (invokeLocalFirst) {
            return new SyncInvokeLocalFirst();
        }

        // 异步false，本地优先false
        return new SyncInvokeLocalLater();
    }

    /**
     * 同步处理+本地调用优先
     */
    private static class SyncInvokeLocalFirst implements RPCInvokeStrategy {

        @Override
        public Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
            //设置远程调用时加一个标识
            CastDiscardOwnInvokerHandler.decorate(invocation, ClusterBridge.getView().getCurrent().getID());
            // An exception from the local target arrives wrapped in InvocationTargetException and
            // ends the call before any remote invocation is made.
            Object result = invocation.getMethod().invoke(target, invocation.getParams());
            RemoteResultHandlerHelper.finish(handler, invocation, invoker.invokeAll(invocation));
            return result;
        }
    }

    /**
     * 同步处理+本地调用落后
     */
    private static class SyncInvokeLocalLater implements RPCInvokeStrategy {

        @Override
        public Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
            //设置远程调用时加一个标识
            CastDiscardOwnInvokerHandler.decorate(invocation, ClusterBridge.getView().getCurrent().getID());
            // Here the local method runs only after finish has handled the remote results.
            RemoteResultHandlerHelper.finish(handler, invocation, invoker.invokeAll(invocation));
            return invocation.getMethod().invoke(target, invocation.getParams());
        }
    }

    /**
     * 异步处理+本地调用优先
     */
    private static class AsyncInvokeLocalFirst implements RPCInvokeStrategy {

        @Override
        public Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
            //设置远程调用时加一个标识
            CastDiscardOwnInvokerHandler.decorate(invocation, ClusterBridge.getView().getCurrent().getID());
            Object result = invocation.getMethod().invoke(target, invocation.getParams());
            // The local result is computed first, and remote outcomes reach the handler through
            // the adaptor instead of through finish.
            invoker.invokeAll(invocation, RemoteResultHandlerHelper.newAdaptor(handler, invocation));
            return result;
        }
    }

    /**
     * 异步处理+本地调用落后
     */
    private static class AsyncInvokeLocalLater implements RPCInvokeStrategy {

        @Override
        public Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
            //设置远程调用时加一个标识
            CastDiscardOwnInvokerHandler.decorate(invocation, ClusterBridge.getView().getCurrent().getID());
            // Remote calls are issued before the local one, as in SyncInvokeLocalLater, but they
            // use an adaptor instead of finish.
            invoker.invokeAll(invocation, RemoteResultHandlerHelper.newAdaptor(handler, invocation));
            return invocation.getMethod().invoke(target, invocation.getParams());
        }
    }

}
