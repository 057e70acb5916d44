/*
 * Runs a single-node call and unwraps it. A null invoker or invocation yields null without
 * calling, a carried exception is rethrown, and otherwise the value is returned unchecked as T.
 */
package com.fr.cluster.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

/**
 *  集群invoker 的助手类，用于代理对象进行invoke调用的时候，
 */
public abstract class ClusterInvokerHelper {

    public static <T> T invoke(ClusterInvoker invoker, ClusterNode node, Invocation invocation) throws Throwable {
        if (invoker == null || invocation == null) {
            return null;
        }
        Result result = invoker.invoke(node, invocation);
        if (result.getException() != null) {
            throw result.getException();
        } else {
            return (T) result.get();
        }
    }
}
