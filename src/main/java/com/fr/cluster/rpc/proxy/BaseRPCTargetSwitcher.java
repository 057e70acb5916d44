package com.fr.cluster.rpc.proxy;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.rpc.Invocation;
import com.fr.stable.StringUtils;

/**
 * 可切换目标节点的调用策略
 * The target set last decides where the next call goes: one node by id, or every node after
 * {@link #setInvokeAll()}. The target is a plain shared field, so concurrent callers can change
 * each other's target.
 */
public abstract class BaseRPCTargetSwitcher implements RPCInvokeStrategy {

    private volatile String target;

    /**
     * 下一次调用发往指定节点
     *
     * @param target 节点id
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * 下一次调用发往所有节点
     */
    public void setInvokeAll() {
        this.target = null;
    }

    @Override
    public Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable {
        // Read once so one call uses one target even if another thread switches it midway.
        String id = this.target;
        // A null or empty target means every node.
        if (StringUtils.isEmpty(id)) {
            return invokeAll(invoker, target, invocation, handler);
        }
        ClusterNode current = ClusterBridge.getView().getCurrent();
        // The local call goes through reflection, so its exceptions arrive wrapped in
        // InvocationTargetException.
        if (current != null && StringUtils.equals(current.getID(), id)) {
            // 目标就是本节点，直接本地执行
            return invocation.getMethod().invoke(target, invocation.getParams());
        }
        ClusterNode node = ClusterBridge.getView().getNodeById(id);
        // An id unknown to the current view fails instead of falling back to every node.
        if (node == null) {
            throw new IllegalStateException("Cluster node not found by id " + id);
        }
        return invokeTarget(invoker, node, invocation, handler);
    }

    /**
     * 调用指定的远程节点
     */
    protected abstract Object invokeTarget(ClusterInvoker invoker, ClusterNode node, Invocation invocation, RemoteResultHandler handler) throws Throwable;

    /**
     * 调用所有节点
     */
    protected abstract Object invokeAll(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Throwable;
}
