package com.fr.health.rpc.api;

import com.fr.cluster.core.FineHealthDetails;

/**
 * 集群节点健康状况的远程提供者
 */
public interface ClusterHealthProvider {

    /**
     * @return 本节点各模块的健康状况
     */
    FineHealthDetails[] getNodeHealth();
}
