/*
 * Gives result handlers an empty onFinish, so subclasses need only implement onSuccess and
 * onError.
 */
package com.fr.cluster.rpc.proxy;

import com.fr.rpc.Invocation;

/**
 * 远程调用结果处理的基类，结束时不做处理
 */
public abstract class AbstractRemoteResultHandler implements RemoteResultHandler {

    @Override
    public void onFinish(Invocation invocation) {
        // 默认什么都不做，子类可以覆盖
    }
}
