package com.fr.cluster.rpc.base;

import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.serialization.Serializer;

/**
 *  集群invoker 的构造器
 */
public interface ClusterInvokerBuilder {

    /**
     * 过滤器
     */
    ClusterInvokerBuilder invokerFilter(InvokerFilter invokerFilter);

    /**
     * 收到的消息的执行器handler
     */
    ClusterInvokerBuilder invokerHandler(InvokerHandler invokerHandler);

    /**
     * 超时时间
     */
    ClusterInvokerBuilder timeout(long timeout);

    /**
     * 请求序列化器
     */
    ClusterInvokerBuilder requestSerializer(Serializer<Invocation> requestSerializer);

    /**
     * 响应序列化器
     */
    ClusterInvokerBuilder responseSerializer(Serializer<Result> responseSerializer);

    /**
     * 构造一个集群invoker
     */
    ClusterInvoker build();
}
