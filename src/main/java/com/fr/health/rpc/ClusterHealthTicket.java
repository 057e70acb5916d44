/*
 * Singleton cluster ticket that lets one node read another node's health details over RPC.
 * approach builds a proxy around the local provider with a shared target switcher and a 2000 ms
 * timeout, and onLeft drops it. getProxy points the switcher at the requested node and returns the
 * proxy, falling back to the local provider when no proxy exists or the target is empty.
 * getNodeHealth turns any failed call into a single DEATH detail for the cluster member module.
 */
package com.fr.health.rpc;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.BaseRPCTargetSwitcher;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcherFactory;
import com.fr.health.recorder.item.DefaultModuleHealthDetails;
import com.fr.health.rpc.api.ClusterHealthProvider;
import com.fr.health.rpc.api.impl.DefaultClusterHealthProvider;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

public class ClusterHealthTicket extends ClusterTicketAdaptor {
    /**
     * Shared by all callers; getProxy sets its target just before handing out the proxy, so the
     * target applies to calls made through that proxy afterwards.
     */
    private static final BaseRPCTargetSwitcher SWITCHER = RPCTargetSwitcherFactory.getInstance().build(false);

    private ClusterHealthProvider proxy = null;

    private static ClusterHealthTicket instance = new ClusterHealthTicket();

    private ClusterHealthTicket() {}

    public static ClusterHealthTicket getInstance() { return instance; }

    @Override
    public void beforeJoin() { }

    @Override
    public void approach(ClusterToolKit toolKit) {
        this.proxy = toolKit.getRPCProxyFactory().newBuilder(DefaultClusterHealthProvider.INSTANCE)
                .setCustomInvokeStrategy(SWITCHER).setTimeout(2000)
                .build();
    }

    @Override
    public void catchUpWith(ClusterNode node) { }

    @Override
    public void afterJoin() { }

    @Override
    public void onLeft() {
        // After leaving, getProxy falls back to the local provider for every target.
        this.proxy = null;
    }

    /**
     * @param target 目标远程节点
     * @return 远程提供者
     */
    public ClusterHealthProvider getProxy(String target) {
        if (this.proxy != null && !StringUtils.isEmpty(target)) {
            SWITCHER.setTarget(target);
            return this.proxy;
        }

        // 可能还未初始化、或者初始化失败，这里返回本地实现
        return DefaultClusterHealthProvider.INSTANCE;
    }

    /**
     * @param target 远程节点
     * @return 指定节点的健康状况
     */
    public FineHealthDetails[] getNodeHealth(String target) {
        try {
            return getProxy(target).getNodeHealth();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }

        // Reached only after an exception; the result carries DANGER priority and names the
        // target, e.g. "rpc failed, target node : n1" for target n1.
        return new FineHealthDetails[] {
                DefaultModuleHealthDetails.build(
                        FineHealthDetails.Type.CLUSTER_MEMBER_MODULE,
                        FineHealthDetails.Level.DEATH,
                        "rpc failed, target node : " + target,
                        FineHealthDetails.Priority.DANGER)
        };
    }
}
