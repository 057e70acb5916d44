/*
 * Hands out dynamic proxies whose method calls are forwarded to the remote workspace by one shared
 * WorkspaceInvoker over one channel. Each call builds an Invocation, sends it and passes the
 * outcome to RemoteOutPutHelper. It then returns the remote value, or routes the exception to a
 * caller-supplied handler, with a default object from FineObjectPool as the fallback. Proxies
 * created without a handler are cached per class, and close clears that cache and closes the
 * channel.
 */
package com.fr.workspace.engine.rpc;

import com.fr.base.ClassUtils;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.ExceptionHandler;
import com.fr.rpc.Invocation;
import com.fr.rpc.RPCInvokerExceptionInfo;
import com.fr.rpc.Result;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.helper.RemoteOutPutHelper;
import com.fr.workspace.pool.WorkObjectPool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WorkspaceProxyPool implements WorkObjectPool {
    private final WorkspaceChannel channel;
    private final WorkspaceInvoker invoker;
    /**
     * Holds only proxies created without a handler, keyed by the requested class.
     */
    private final Map<Class<?>, Object> proxyMap = new HashMap<Class<?>, Object>();

    public WorkspaceProxyPool(WorkspaceChannel channel) {
        assert channel != null;
        this.channel = channel;
        this.invoker = new WorkspaceInvoker(channel);
    }

    @Override
    public <T> T get(Class<T> c) {
        assert c != null;
        // The second check inside the lock makes two threads asking for the same class store a
        // single proxy.
        if (!proxyMap.containsKey(c)) {
            synchronized (this) {
                if (!proxyMap.containsKey(c)) {
                    Object proxy = proxy(c);
                    proxyMap.put(c, proxy);
                }
            }
        }
        return (T) proxyMap.get(c);
    }

    @Override
    public <T> T get(Class<T> c, ExceptionHandler exceptionHandler) {
        assert c != null;
        return proxy(c, exceptionHandler);
    }

    private <T> T proxy(Class<T> c) {
        return proxy(c, null);
    }

    private <T> T proxy(final Class<T> clazz, final ExceptionHandler<?> exceptionHandler) {
        Set interfaces = ClassUtils.getInterfaces(clazz);
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                Invocation invocation = Invocation.create(method, args);
                Result result = WorkspaceProxyPool.this.invoker.invoke(invocation);
                RemoteOutPutHelper.remoteOutput(clazz, invocation, result);
                // When a failure is present, it is logged and handled in place of returning a
                // value.
                Exception exception = (Exception) result.getException();
                if (exception != null) {
                    FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
                    return exceptionHandler(clazz, method, args, exceptionHandler, exception);
                } else {
                    return result.get();
                }
            }
        };
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), (Class[]) interfaces.toArray(new Class[0]), handler);
    }


    /**
     * Sends a bare invocation for the method with no arguments and returns the raw Result without
     * any exception handling.
     */
    public Result testInvoker(Method method) {
        Invocation invocation = Invocation.create(method);
        return invoker.invoke(invocation);
    }

    @Override
    public void close() {
        try {
            proxyMap.clear();
            channel.close();
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * ClassNotFoundException and NoSuchMethodException only add a log line; handling then goes on
     * the same way for every exception.
     */
    private Object exceptionHandler(Class<?> c, Method method, Object[] args, ExceptionHandler<?> exceptionHandler, Exception e) throws Exception {
        if (e instanceof ClassNotFoundException) {
            FineLoggerFactory.getLogger().warn("service {} not found", c);
        }
        if (e instanceof NoSuchMethodException) {
            FineLoggerFactory.getLogger().error("service {} is exists,but invocation {} not found", c, method);
        }
        if (exceptionHandler == null) {
            return defaultExceptionHandler(c, method, args, e);
        } else {
            try {
                return exceptionHandler.callHandler(new RPCInvokerExceptionInfo(e));
            } catch (Exception e1) {
                return defaultExceptionHandler(c, method, args, e);
            }
        }
    }

    private Object defaultExceptionHandler(Class<?> c, Method method, Object[] args, Exception e) throws Exception {
        // Calls the same-named method on the class's fallback object from the default pool,
        // passing the original arguments. Without a fallback, the original exception is rethrown
        // to the proxy's caller.
        Object defaultObject = FineObjectPool.getInstance().getDefaultPool().get(c);
        if (defaultObject != null) {
            return Reflect.on(defaultObject).call(method.getName(), args).get();
        } else {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }
}
