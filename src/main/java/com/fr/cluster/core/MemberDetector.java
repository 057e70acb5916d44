/*
 * Contract for checking whether a node is alive and whether other nodes exist.
 */
package com.fr.cluster.core;

public interface MemberDetector {

    /**
     * 集群中其他节点是否活着.
     * @return 是否存活
     */
    boolean alive(ClusterNode clusterNode);

    /**
     * 是否存在其他节点.
     */
    boolean isExistOtherNode();
}
