/*
 * Brings up the JGroups-based cluster core and publishes it through ClusterBridge, together with
 * the member detector, the publish center and the two memory stores. stop swaps those back to
 * empty implementations before tearing down the core and channel. The channel and core built in
 * start are kept in fields because stop needs them to destroy the cluster.
 */
package com.fr.cluster.engine.activator.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.EmptyCluster;
import com.fr.cluster.core.EmptyMemberDetector;
import com.fr.cluster.core.EmptyMemberPublishCenter;
import com.fr.cluster.core.EmptyMemberStore;
import com.fr.cluster.core.EmptySharedMemoryStore;
import com.fr.cluster.core.event.ClusterStateChangeEvent;
import com.fr.cluster.engine.core.ClusterBuilder;
import com.fr.cluster.engine.core.ClusterCore;
import com.fr.cluster.engine.core.ClusterMemberDetector;
import com.fr.cluster.engine.core.ClusterMemberMemoryStore;
import com.fr.cluster.engine.core.ClusterMemberPublishCenter;
import com.fr.cluster.engine.core.ClusterSharedMemoryStore;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.member.beat.membership.ClusterNodeDetectorWithICMP;
import com.fr.cluster.engine.rpc.base.ClusterInvokerManager;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.stable.lifecycle.LifecycleFatalError;
import com.fr.third.jgroups.JChannel;

/**
 * 集群核心模块
 */
public class ClusterCoreActivator extends Activator {

    private ClusterCore clusterCore;
    private JChannel channel;

    /**
     * 初始化Cluster相关
     */
    @Override
    public void start() {
        // Any failure in this sequence is logged and rethrown as LifecycleFatalError. Listeners
        // are first told the node is OutSide, before any cluster object is built.
        try {
            // 加入集群前，通知相关监听器，比如更新节点状态
            EventDispatcher.fire(ClusterStateChangeEvent.StateChanged, ClusterNodeState.OutSide);
            //构建集群
            buildCluster();
            ClusterBridge.setCluster(clusterCore);
            // The invoker context comes from the newly built core, so this call must follow
            // buildCluster.
            ClusterInvokerManager.getInstance().setContext(clusterCore.getClusterContext());
            //设置成员探测器和发布中心
            ClusterBridge.setMemberDetector(ClusterMemberDetector.getInstance());
            ClusterBridge.setMemberPublishCenter(ClusterMemberPublishCenter.getInstance());
            //初始化ClusterMemberMemoryStore
            ClusterMemberMemoryStore.getInstance().start();
            // Each store is started before it is published to ClusterBridge, so callers reaching
            // it through the bridge get a started store.
            ClusterBridge.setMemberStore(ClusterMemberMemoryStore.getInstance());
            //初始化ClusterSharedMemoryStore
            ClusterSharedMemoryStore.getInstance().start();
            ClusterBridge.setSharedMemoryStore(ClusterSharedMemoryStore.getInstance());
            //设置本节点的id
            RedisCollectionConfig.getInstance().setNodeId(ClusterBridge.getView().getCurrentId());
            //ping统计
            ClusterNodeDetectorWithICMP.getInstance().handleViewChange(ClusterBridge.getView());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new LifecycleFatalError("[Cluster] An exception occurred during cluster core startup.", e);
        }
    }

    /**
     * 清除集群相关
     */
    @Override
    public void stop() {
        // 设置默认的空Cluster
        ClusterBridge.setCluster(EmptyCluster.getInstance());
        ClusterBridge.setMemberDetector(EmptyMemberDetector.getInstance());
        ClusterBridge.setMemberPublishCenter(EmptyMemberPublishCenter.getInstance());
        ClusterBridge.setMemberStore(EmptyMemberStore.getInstance());
        ClusterBridge.setSharedMemoryStore(EmptySharedMemoryStore.getInstance());
        // The bridge already points at empty implementations before the core is destroyed, so code
        // going through ClusterBridge no longer reaches the closing cluster.
        destroyCluster();
        //关闭JGroups
        JChannelFactory.shutdown();
        ClusterNodeDetectorWithICMP.getInstance().stop();
    }

    /**
     * 集群构建
     */
    private void buildCluster() {
        channel = JChannelFactory.build(ProtocolStackType.CORE);
        // The core is built on the channel created just above from the CORE protocol stack, and
        // the channel MBean is registered only after the build.
        clusterCore = ClusterBuilder.create(channel).build();
        JChannelFactory.registerChannelMBean(channel);

    }

    private void destroyCluster() {
        // Teardown runs in reverse of buildCluster: the core is destroyed first, then the channel
        // MBean is unregistered and the channel closed. This relies on start having built both.
        clusterCore.destroy();
        JChannelFactory.unregisterChannelMBean(channel);
        channel.close();
    }

}
