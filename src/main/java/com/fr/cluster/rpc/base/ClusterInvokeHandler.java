package com.fr.cluster.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

/**
 *  集群调用的回调结果组件
 */
public interface ClusterInvokeHandler {

    /**
     * 当结果返回回来的时候，就会触发这个done方法
     */
    public void done(ClusterNode node, Invocation invocation, Result result);

    /**
     * 当所有结果返回回来或者超时的时候，就会触发这个finish方法
     */
    public void finish();
}
