/*
 * Routes cluster call results to a RemoteResultHandler, either all at once from a map of per-node
 * results or node by node through the ClusterInvokeHandler made by newAdaptor. Both paths turn
 * each Result into onSuccess or onError through done and end with onFinish, and a null handler
 * makes every path do nothing.
 */
package com.fr.cluster.rpc.proxy;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.ClusterInvokeHandler;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.util.Map;

/**
 * 把集群调用结果交给 {@link RemoteResultHandler}
 */
public abstract class RemoteResultHandlerHelper {

    private RemoteResultHandlerHelper() {

    }

    /**
     * 把所有节点的结果逐个交给处理器，最后通知结束
     *
     * @param handler    结果处理
     * @param invocation 调用
     * @param results    各节点的结果
     */
    public static void finish(RemoteResultHandler handler, Invocation invocation, Map<ClusterNode, Result> results) {
        if (handler == null) {
            return;
        }
        // A null map still reaches onFinish, so the handler learns the call has ended even with no
        // results.
        if (results != null) {
            for (Map.Entry<ClusterNode, Result> entry : results.entrySet()) {
                done(handler, entry.getKey(), invocation, entry.getValue());
            }
        }
        handler.onFinish(invocation);
    }

    /**
     * 处理一个节点的结果
     */
    public static void done(RemoteResultHandler handler, ClusterNode node, Invocation invocation, Result result) {
        if (handler == null) {
            return;
        }
        try {
            // A missing result counts as a success with a null value.
            if (result == null) {
                handler.onSuccess(node, invocation, null);
            } else if (result.getException() != null) {
                handler.onError(node, invocation, result.getException());
            } else {
                handler.onSuccess(node, invocation, result.get());
            }
        } catch (Throwable e) {
            // 处理器自身的异常不影响其他节点的结果
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 异步调用时使用的回调
     *
     * @param handler    结果处理
     * @param invocation 调用
     * @return 调用回调
     */
    public static ClusterInvokeHandler newAdaptor(final RemoteResultHandler handler, final Invocation invocation) {
        return new ClusterInvokeHandler() {

            @Override
            public void done(ClusterNode node, Invocation invocation, Result result) {
                // Passes on the invocation the invoker gives for this node; finish gets none, so
                // it uses the one captured when the adaptor was made.
                RemoteResultHandlerHelper.done(handler, node, invocation, result);
            }

            @Override
            public void finish() {
                if (handler != null) {
                    handler.onFinish(invocation);
                }
            }
        };
    }
}
