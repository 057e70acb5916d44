/*
 * Accepts every invocation, so by default every proxied call goes through the invoke strategy.
 */
package com.fr.cluster.engine.rpc.proxy.components;

import com.fr.rpc.Invocation;
import com.fr.stable.Filter;

/**
 * 默认的调用过滤
 */
public class DefaultInvokeFilter implements Filter<Invocation> {

    @Override
    public boolean accept(Invocation invocation) {
        return true;
    }
}
