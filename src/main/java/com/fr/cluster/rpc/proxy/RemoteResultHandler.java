package com.fr.cluster.rpc.proxy;

import com.fr.cluster.core.ClusterNode;
import com.fr.rpc.Invocation;

/**
 * 远程调用结果处理
 */
public interface RemoteResultHandler {

    /**
     * 某个节点调用成功
     *
     * @param node       节点
     * @param invocation 调用
     * @param result     返回值
     */
    void onSuccess(ClusterNode node, Invocation invocation, Object result);

    /**
     * 某个节点调用失败
     *
     * @param node       节点
     * @param invocation 调用
     * @param throwable  异常
     */
    void onError(ClusterNode node, Invocation invocation, Throwable throwable);

    /**
     * 所有节点都已返回或超时
     *
     * @param invocation 调用
     */
    void onFinish(Invocation invocation);
}
