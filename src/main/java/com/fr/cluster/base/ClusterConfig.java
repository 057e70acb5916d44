package com.fr.cluster.base;

/**
 * 集群配置的抽象.
 *
 */
public interface ClusterConfig {

    /**
     * @return 返回是否集群
     */
    boolean isCluster();

    /**
     * 设置是否集群
     *
     * @param isCluster 是否集群
     */
    void setCluster(boolean isCluster);

    /**
     * @return 返回组播的多播地址
     */
    String getMCastAddress();

    /**
     * @return 返回集群名称
     */
    String getClusterName();

    /**
     * 根据名称设置集群
     *
     * @param clusterName 集群名称
     */
    void setClusterName(String clusterName);

    /**
     * @return 返回集群id
     */
    String getClusterID();

    /**
     * @return 返回集群连接协议
     */
    ClusterConnectionProtocol getProtocol();

    /**
     * 设置集群连接协议
     *
     * @param protocol 集群连接协议
     */
    void setProtocol(ClusterConnectionProtocol protocol);

    /**
     * @return 返回选择节点控制器的策略
     */
    ClusterNCSelectionStrategy getNCSelectionStrategy();

    /**
     * Sets the strategy for choosing the node controller; ClusterNCSelectionStrategy.parse yields
     * null for empty or unmatched input, so callers may hand null to this setter.
     */
    void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy);

    /**
     * @return 是否加密
     */
    boolean isEncrypt();

    /**
     * 设置是否加密
     *
     * @param isEncrypt 是否加密
     */
    void setEncrypt(boolean isEncrypt);
}
