/*
 * Accepts an invocation for cluster execution only when its method carries the runtime-retained
 * BroadCast annotation. A null invocation or null method is rejected.
 */
package com.fr.cluster.rpc.proxy.filter;

import com.fr.rpc.Invocation;
import com.fr.stable.Filter;

import java.lang.reflect.Method;

/**
 * 只有标记了 {@link BroadCast} 的方法走集群调用，其余只在本地执行
 */
public class AnnotationInvocationFilter implements Filter<Invocation> {

    @Override
    public boolean accept(Invocation invocation) {
        if (invocation == null) {
            return false;
        }
        Method method = invocation.getMethod();
        return method != null && method.isAnnotationPresent(BroadCast.class);
    }
}
