/*
 * Executes a received invocation by reflection against a fixed target object and wraps the outcome
 * in a FineResult.
 */
package com.fr.rpc;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.InvokerHandler;
import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Method;

/**
 * 默认同步cluster invoke处理器
 *
 */
public class DefaultInvokerHandler implements InvokerHandler {

    private Object target;

    public DefaultInvokerHandler(Object target) {
        this.target = target;
    }

    @Override
    public Result handle(ClusterNode fromNode, Invocation invocation) throws Exception {
        FineResult result = new FineResult();
        FineLoggerFactory.getLogger().debug("Cluster RPC request received from {} .Invocation : {}",
                fromNode, invocation);
        try {
            Method method = invocation.getMethod();
            // Allows non-public methods of the target to be invoked.
            method.setAccessible(true);
            result.setResult(method.invoke(target, invocation.getParams()));
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Cluster RPC request exception found.{}", e.getMessage());
            result.setException(e);
        }
        FineLoggerFactory.getLogger().debug("Cluster RPC request complete.");
        return result;
    }
}
