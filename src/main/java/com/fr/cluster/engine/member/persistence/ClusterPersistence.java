/*
 * Contract for reading and changing the cluster's node records: the current node's state and the
 * connectivity view, lookups by ID, current node, all nodes or a filter, per-node field updates,
 * and suspect marking.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.stable.Filter;

public interface ClusterPersistence {


    //更新集群节点状态
    void updateCurrentNode(ClusterNodeState state);


    //更新集群框架JChannel的连通性，集群视图
    void updateConnectivity(ClusterView connectivity);

    //获取集群节点根据NodeId
    ClusterNode getNode(String id);

    //获取当前节点
    ClusterNode getCurrent();

    /**
     * 获取所有节点
     */
    ClusterNode[] getAll();


    /**
     * 获取节点通过自定的Filter
     */
    ClusterNode[] getNodes(Filter<ClusterNode> filter);

    /**
     * Each update names its target by node ID; in ClusterDBPersistence an unknown ID is a no-op.
     */
    void updateNodeName(String nodeId, String name);


    void updateNodeIp(String nodeId, String ip);

    void updateNodeHttpPort(String nodeId, Integer port);

    void updateNodeTrait(String nodeId, NodeTrait trait);

    /**
     * 标记节点为可疑
     *
     * @param nodeId 节点id
     */
    void suspect(String nodeId);

    /**
     * 取消节点的可疑标记
     *
     * @param nodeId 节点id
     */
    void unSuspect(String nodeId);
}
