package com.fr.cluster.rpc.proxy;

import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.rpc.base.InvokerHandler;
import com.fr.rpc.Invocation;
import com.fr.serialization.CommonSerializer;
import com.fr.stable.Filter;

/**
 * RPC代理创造工具
 * Wraps a local object in a proxy whose calls are also run on the other cluster nodes.
 */
public interface RPCProxyFactory {

    /**
     * 用默认设置生成代理
     *
     * @param t   被代理的本地对象
     * @param <T> 接口类型
     * @return 代理
     */
    <T> T build(T t);

    /**
     * 生成代理的构造器
     *
     * @param t   被代理的本地对象
     * @param <T> 接口类型
     * @return 构造器
     */
    <T> Builder<T> newBuilder(T t);

    /**
     * 代理构造器
     *
     * @param <T> 接口类型
     */
    interface Builder<T> {

        /**
         * 添加序列化器
         */
        Builder<T> addSerializers(CommonSerializer<?>... serializers);

        /**
         * 远程结果处理
         */
        Builder<T> setResultHandler(RemoteResultHandler resultHandler);

        /**
         * 哪些调用需要走集群，其余只在本地执行
         */
        Builder<T> setInvokeFilter(Filter<Invocation> invokeFilter);

        /**
         * 调用时持有的集群锁
         */
        Builder<T> setClusterLock(ClusterLock lock);

        /**
         * 远程调用超时
         */
        Builder<T> setTimeout(long timeout);

        /**
         * 是否异步处理远程结果
         */
        Builder<T> setAsync(boolean async);

        /**
         * 是否先执行本地调用
         */
        Builder<T> setInvokeLocalFirst(boolean invokeLocalFirst);

        /**
         * 远程节点上处理调用的处理器
         */
        Builder<T> setInvokerHandler(InvokerHandler invokerHandler);

        /**
         * 自定义调用策略
         */
        Builder<T> setCustomInvokeStrategy(RPCInvokeStrategy strategy);

        /**
         * 生成代理
         */
        T build();
    }
}
