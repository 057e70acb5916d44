/*
 * Static holder for the cluster membership components: the cluster view, persistence, node
 * controller and consistence detector. Each one is read and written through plain static accessors
 * and is never initialized here. A getter therefore returns null until its matching setter has
 * run. A later setter call replaces the instance for every caller in the process.
 */
package com.fr.cluster.engine.member;

import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.member.consistence.ClusterConsistenceDetector;
import com.fr.cluster.engine.member.controller.ClusterNodeController;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;

/**
 * 成员模块
 */
public class ClusterMemberModule {

    /**
     * Shared by all callers through static state; nothing in this class synchronizes access to
     * these fields.
     */
    private static ClusterView clusterView;

    private static ClusterPersistence clusterPersistence;

    private static ClusterNodeController clusterNodeController;

    private static ClusterConsistenceDetector clusterConsistenceDetector;

    public static ClusterView getClusterView() {
        return clusterView;
    }

    public static void setClusterView(ClusterView clusterView) {
        ClusterMemberModule.clusterView = clusterView;
    }

    public static ClusterPersistence getClusterPersistence() {
        return clusterPersistence;
    }

    public static void setClusterPersistence(ClusterPersistence clusterPersistence) {
        ClusterMemberModule.clusterPersistence = clusterPersistence;
    }

    public static ClusterNodeController getClusterNodeController() {
        return clusterNodeController;
    }

    public static void setClusterNodeController(ClusterNodeController clusterNodeController) {
        ClusterMemberModule.clusterNodeController = clusterNodeController;
    }

    /**
     * The getter name drops the Cluster prefix that its setter uses.
     */
    public static ClusterConsistenceDetector getConsistenceDetector() {
        return clusterConsistenceDetector;
    }

    public static void setClusterConsistenceDetector(ClusterConsistenceDetector clusterConsistenceDetector){
        ClusterMemberModule.clusterConsistenceDetector = clusterConsistenceDetector;
    }
}
