/*
 * Hook around RPC calls over a ClusterClient of Invocation and Result. It performs single-node and
 * all-node calls and, through onInvoke and onInvokeAll, rewraps the results.
 */
package com.fr.cluster.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.message.ClusterClient;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.util.Map;

/**
 *
 * 在 rpc调用通信的过程中，需要进行 特定的 代理操作，则为本invokeFilter接口
 * invokeFilter将包括如下的代理操作
 * 1. 发送之前的 编解码操作，解码入参和响应
 * 2. 发送之中的 消息包装操作，因为本身默认的消息体已经存在 request和rsponse，故invokeFilter可以针对性的进行二次消息包装操作
 * 3. 执行后的 封装，对本身底层的响应进行 bis层面的响应结果封装，这里是有可能故意加入错误信息的。
 *
 */
public interface InvokerFilter {

    /**
     * Single-node call that yields one Result for the given node.
     */
    Result invoke(final ClusterClient<Invocation, Result> client, final ClusterNode node, final Invocation invocation);

    /**
     * Cast-style call whose results are keyed by responding node.
     */
    Map<ClusterNode, Result> invokeAll(final ClusterClient<Invocation, Result> client, final Invocation invocation);

    /**
     *  将单集群的请求信息封装在code， data和message中
     */
    Result onInvoke(final ClusterNode node, final Invocation invocation, final Result result);

    /**
     * 将多集群的请求信息封装在另一个Result中
     */
    Map<ClusterNode, Result> onInvokeAll(final Invocation invocation, final Map<ClusterNode, Result> results);
}
