/*
 * Default result handler. It ignores successful remote results and logs each failure as a framed
 * block naming the local and remote nodes, the invoked class and method, and the error.
 */
package com.fr.cluster.engine.rpc.proxy.components;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.exception.ClusterNodeNotReadyException;
import com.fr.cluster.rpc.proxy.AbstractRemoteResultHandler;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.Invocation;

/**
 * 默认结果处理
 */
public class DefaultRemoteResultHandler extends AbstractRemoteResultHandler {

    @Override
    public void onSuccess(ClusterNode node, Invocation invocation, Object result) {
        // 这里空着 可以自己覆盖
    }

    @Override
    public void onError(ClusterNode node, Invocation invocation, Throwable throwable) {

        FineLoggerFactory.getLogger().error("------------------------------[Cluster]------------------------------");
        // getCurrent() names the local node that sent the call; node is the remote node that
        // reported the error.
        FineLoggerFactory.getLogger().error("RPC Error from {} to {}.",
                ClusterBridge.getView().getCurrent().getName(),
                node.getName()
        );
        FineLoggerFactory.getLogger().error("Invocation : {}, {}.",
                invocation.getMethod().getDeclaringClass().getSimpleName(),
                invocation.getMethod().getName()
        );
        FineLoggerFactory.getLogger().error("Error :");
        // For ClusterNodeNotReadyException only the message is logged, with no stack trace; any
        // other error is logged together with the throwable.
        if (throwable instanceof ClusterNodeNotReadyException) {
            FineLoggerFactory.getLogger().error(throwable.getMessage());
        } else {
            FineLoggerFactory.getLogger().error(throwable.getMessage(), throwable);
        }
        FineLoggerFactory.getLogger().error("------------------------------[Cluster]------------------------------");
    }
}
