package com.fr.cluster.core;

/**
 * 集群节点.
 *
 */
public interface ClusterNode {

    /**
     * @return 返回集群节点的ID
     */
    String getID();

    /**
     * @return 返回集群节点名称
     */
    String getName();

    /**
     * @return 返回集群节点ip
     */
    String getIP();

    /**
     * @return 返回集群节点下web页面端口号
     */
    int getHttpPort();

    /**
     * @return 返回集群节点状态
     */
    ClusterNodeState getState();

    /**
     * @return 返回集群节点的所有特征
     */
    NodeTrait[] getTraits();

    /**
     * 返回相应的<code>type</code>类型的特征.
     *
     * @param type
     *         集群特征类型
     *
     * @return 返回集群节点特征
     */
    <T,R> NodeTrait<T, R> getTrait(NodeTrait.Type type);

    /**
     * @return 返回集群节点上下文名称
     */
    String getWebContextName();

}
