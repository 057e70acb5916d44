/*
 * Declares the health checks for the cluster's all-node view: a connectivity test, a catch-up
 * step, and a renewed catch-up after a suspect node is restored.
 */
package com.fr.cluster.engine.member.health.api;

import com.fr.cluster.core.ClusterNode;

public interface ClusterAllNodeViewChecker {

    /**
     * 校验连通性
     */
    boolean checkConnectivityHealth();

    /**
     * 追平
     */
    void catchUpWith();

    /**
     * 恢复节点之后, 重新追平
     *
     * @param clusterNode 当前被恢复的可疑节点
     */
    void catchUpWithAfterUnSuspect(ClusterNode clusterNode);

}
