package com.fr.cluster.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.util.Map;

/**
 *  集群调用器，用于生成代理对象后的rpc请求的调用
 */
public interface ClusterInvoker {

    /**
     * 根据clusterNode来找到对应的 集群invoker 容器，并进行 rpc调用
     * 调用入参是 单集群消息体
     * 返回出参是 单集群消息体
     */
    Result invoke(ClusterNode clusterNode, Invocation invocation);

    /**
     * 找到所有的 集群invoker 容器，并进行 rpc调用
     * 调用入参是 单集群消息体
     * 返回出参是 多集群消息体，这个多集群消息体为 Map<ClusterNode, Result>
     */
    Map<ClusterNode, Result> invokeAll(Invocation invocation);

    /**
     * 根据node找到对应的 集群invoker 容器，并进行 rpc调用
     * 调用入参是 单集群消息体
     * 回调参数是 单集群消息体， 回调函数是  ClusterInvokeHandler 的方法 done
     */
    void invoke(ClusterNode node, Invocation invocation, ClusterInvokeHandler handler);

    /**
     * 进行 总rpc调用
     */
    void invokeAll(Invocation invocation, ClusterInvokeHandler handler);
}
