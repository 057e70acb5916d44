/*
 * Collects optional RPC settings for one target object and turns them into a JDK dynamic proxy
 * over the target's interfaces. build() first assembles a ClusterInvoker, an invocation filter, an
 * invoke strategy, a result handler and a cluster lock, filling each unset option with a default.
 * It then hands them to an RPCProxyHandler, which receives every proxied call. The setters store
 * values and return the builder, so they can be chained in any order before build();
 * addSerializers appends rather than replaces. The invoker handler depends on whether a custom
 * strategy was set, and async and invokeLocalFirst matter only when none was.
 */
package com.fr.cluster.engine.rpc.proxy;

import com.fr.base.ClassUtils;
import com.fr.cluster.engine.rpc.base.ClusterInvokerManager;
import com.fr.cluster.engine.rpc.base.SafeInvokerFilter;
import com.fr.cluster.engine.rpc.proxy.components.DefaultInvokeFilter;
import com.fr.cluster.engine.rpc.proxy.components.DefaultInvokeStrategyFactory;
import com.fr.cluster.engine.rpc.proxy.components.DefaultRemoteResultHandler;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.base.ClusterInvokerBuilder;
import com.fr.cluster.rpc.base.InvokerFilter;
import com.fr.cluster.rpc.base.InvokerHandler;
import com.fr.cluster.rpc.proxy.RPCInvokeStrategy;
import com.fr.cluster.rpc.proxy.RPCProxyFactory;
import com.fr.cluster.rpc.proxy.RPCProxyFactory.Builder;
import com.fr.cluster.rpc.proxy.RemoteResultHandler;
import com.fr.rpc.CastDiscardOwnInvokerHandler;
import com.fr.rpc.DefaultInvokerHandler;
import com.fr.rpc.Invocation;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.serialization.CommonSerializer;
import com.fr.serialization.Serializer;
import com.fr.serialization.SerializerSummary;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class RPCProxyBuilder<T> implements RPCProxyFactory.Builder<T> {

    private final T TARGET;
    private final ClusterInvokerManager INVOKER_MANAGER;
    private InvokerFilter invokeNodeFilter;
    private ClusterLock lock;
    /**
     * Starts empty so that addSerializers can append with ArrayUtils.addAll, and each call adds to
     * the serializers given earlier.
     */
    private CommonSerializer<?>[] serializers = new CommonSerializer[0];
    private Filter<Invocation> invokeFilter;
    private RPCInvokeStrategy customStrategy;
    private RemoteResultHandler resultHandler;
    private boolean async = false;
    private boolean invokeLocalFirst = false;
    /**
     * Passed unchanged to ClusterInvokerBuilder.timeout, with 5000 as the default when setTimeout
     * is never called.
     */
    private long timeout = 5000L;
    private InvokerHandler invokerHandler;

    public RPCProxyBuilder(T t, ClusterInvokerManager invokerManager) {
        // Checked only when assertions are enabled. Otherwise a null target fails later, at
        // TARGET.getClass() in buildInvoker.
        assert t != null;

        this.TARGET = t;
        this.INVOKER_MANAGER = invokerManager;
    }

    @Override
    public Builder<T> addSerializers(CommonSerializer<?>... serializers) {
        // A null varargs array is ignored and leaves the collected serializers unchanged.
        if (serializers != null) {
            this.serializers = ArrayUtils.addAll(this.serializers, serializers);
        }
        return this;
    }

    @Override
    public Builder<T> setResultHandler(RemoteResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    @Override
    public Builder<T> setInvokeFilter(Filter<Invocation> invokeFilter) {
        this.invokeFilter = invokeFilter;
        return this;
    }

    @Override
    public Builder<T> setClusterLock(ClusterLock lock) {
        this.lock = lock;
        return this;
    }

    @Override
    public Builder<T> setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public Builder<T> setAsync(boolean async) {
        this.async = async;
        return this;
    }

    @Override
    public Builder<T> setInvokeLocalFirst(boolean invokeLocalFirst) {
        this.invokeLocalFirst = invokeLocalFirst;
        return this;
    }

    @Override
    public Builder<T> setInvokerHandler(InvokerHandler invokerHandler) {
        this.invokerHandler = invokerHandler;
        return this;
    }

    @Override
    public Builder<T> setCustomInvokeStrategy(RPCInvokeStrategy strategy) {
        this.customStrategy = strategy;
        return this;
    }

    @Override
    public T build() {
        return this.proxy(buildInvokeHandler());
    }

    private InvocationHandler buildInvokeHandler() {
        // buildInvoker writes its defaults back into the invokerHandler and invokeNodeFilter
        // fields. A second build() on the same builder therefore reuses the handler chosen the
        // first time.
        ClusterInvoker clusterInvoker = buildInvoker();
        Filter<Invocation> invokeFilter = buildInvokeFilter();
        RPCInvokeStrategy strategy = buildInvokeStrategy();
        RemoteResultHandler resultHandler = buildResultHandler();
        ClusterLock lock = buildClusterLock();

        return new RPCProxyHandler(TARGET, clusterInvoker, strategy, resultHandler, invokeFilter, lock);
    }

    private ClusterLock buildClusterLock() {
        if (lock == null) {
            // With no lock set, UselessLock turns the handler's lock()/unlock() pair into a no-op,
            // so proxied calls run without cluster-wide locking.
            return new UselessLock();
        }
        return lock;
    }

    private RemoteResultHandler buildResultHandler() {
        if (resultHandler == null) {
            return new DefaultRemoteResultHandler();
        }
        return resultHandler;
    }

    private RPCInvokeStrategy buildInvokeStrategy() {
        if (customStrategy == null) {
            // async and invokeLocalFirst are read only here, so they have no effect once a custom
            // strategy is set.
            return DefaultInvokeStrategyFactory.getInstance().build(async, invokeLocalFirst);
        }
        return customStrategy;
    }

    private Filter<Invocation> buildInvokeFilter() {
        if (invokeFilter == null) {
            return new DefaultInvokeFilter();
        }
        return invokeFilter;
    }

    private ClusterInvoker buildInvoker() {
        // 如果没有指定InvokerHandler
        if (invokerHandler == null) {
            // 如果用户自定义了InvocationStrategy那么就使用默认的Handler
            if (customStrategy == null) {
                // The default strategies all pass the current node ID to
                // CastDiscardOwnInvokerHandler.decorate, so they are paired with that handler
                // here.
                invokerHandler = new CastDiscardOwnInvokerHandler(TARGET);
            } else {
                invokerHandler = new DefaultInvokerHandler(TARGET);
            }
        }

        // No setter in this builder assigns invokeNodeFilter, so this SafeInvokerFilter default
        // applies on the first build.
        if (invokeNodeFilter == null) {
            invokeNodeFilter = new SafeInvokerFilter();
        }

        // 从 ClusterInvokerManager 中获取 Invoker 构造器
        ClusterInvokerBuilder builder = INVOKER_MANAGER.createInvokerBuilder(TARGET.getClass());
        // 合并序列化器
        Serializer s = SerializerSummary.wrap(serializers);

        // One merged serializer backs both the Invocation request serializer and the Result
        // response serializer, so both directions use every serializer added through
        // addSerializers.
        return builder.timeout(timeout)
                .invokerHandler(invokerHandler)
                .invokerFilter(invokeNodeFilter)
                .requestSerializer(new InvocationSerializer(s))
                .responseSerializer(new ResultSerializer(s))
                .build();
    }

    private T proxy(InvocationHandler handler) {
        Class<?> targetClass = TARGET.getClass();
        Class<?>[] clazz = getInterfaces(targetClass);

        // Unchecked cast. A Proxy only implements interfaces, so if T is a concrete class instead
        // of one of them, the caller gets a ClassCastException.
        return (T) Proxy.newProxyInstance(targetClass.getClassLoader(), clazz, handler);
    }

    private Class<?>[] getInterfaces(Class<?> clazz) {
        return ClassUtils.getInterfaces(clazz).toArray(new Class[0]);
    }

    /**
     * 不做任何加锁操作的空实现
     */
    private static class UselessLock implements ClusterLock {

        @Override
        public void lock() {

        }

        @Override
        public void lockInterruptibly() throws InterruptedException {

        }

        @Override
        public boolean tryLock() {
            // Reports failure although nothing would block. RPCProxyHandler only calls lock and
            // unlock, so this method is not reached there.
            return false;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return false;
        }

        @Override
        public void unlock() {

        }

        @Override
        public Condition newCondition() {
            return null;
        }
    }
}
