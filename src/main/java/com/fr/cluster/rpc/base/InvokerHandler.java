package com.fr.cluster.rpc.base;

import com.fr.cluster.message.ClusterServer;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

/**
 * 请求处理接口
 *
 */
public interface InvokerHandler extends ClusterServer<Invocation, Result> {
}
