/*
 * Receives every call made on a proxy built by RPCProxyBuilder. Each call is wrapped in an
 * Invocation and checked against the invocation filter. Accepted calls run through the invoke
 * strategy while the cluster lock is held; rejected calls go straight to the local target by
 * reflection. The strategy decides when the target and the other cluster nodes are invoked.
 */
package com.fr.cluster.engine.rpc.proxy;

import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.proxy.RPCInvokeStrategy;
import com.fr.cluster.rpc.proxy.RemoteResultHandler;
import com.fr.rpc.Invocation;
import com.fr.stable.Filter;
import com.fr.stable.Filters;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class RPCProxyHandler implements InvocationHandler {

    private final Object TARGET;
    private final Filter<Invocation> INVOKE_FILTER;
    private final RPCInvokeStrategy STRATEGY;
    private final RemoteResultHandler RESULT_HANDLER;
    private final ClusterInvoker INVOKER;
    private final ClusterLock LOCK;

    RPCProxyHandler(Object TARGET, ClusterInvoker clusterInvoker, RPCInvokeStrategy strategy, RemoteResultHandler resultHandler,
                    Filter<Invocation> invokeFilter, ClusterLock clusterLock
    ) {
        // These are enforced only with assertions enabled; the builder fills each unset option
        // with a non-null default before constructing this handler.
        assert TARGET != null;
        assert clusterInvoker != null;
        assert strategy != null;
        assert invokeFilter != null;
        assert resultHandler != null;
        assert clusterLock != null;

        this.INVOKE_FILTER = invokeFilter;
        this.STRATEGY = strategy;
        this.RESULT_HANDLER = resultHandler;
        this.TARGET = TARGET;
        this.INVOKER = clusterInvoker;
        this.LOCK = clusterLock;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Invocation invocation = Invocation.create(method, args);
        // Target types can be non-public, like the package-private Target here. Without this,
        // Method.invoke may throw IllegalAccessException.
        method.setAccessible(true);
        if (Filters.accept(INVOKE_FILTER, invocation)) {
            // lock() sits outside the try, so unlock() runs only after the lock was actually
            // taken.
            LOCK.lock();
            try {
                return STRATEGY.invoke(INVOKER, TARGET, invocation, RESULT_HANDLER);
            } finally {
                LOCK.unlock();
            }
        } else {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException, and
            // they leave the proxy unwrapped.
            try {
                return method.invoke(TARGET, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
