/*
 * Holds string keys for catch-up handling: the suspect marker, the error-caused state, and the
 * state hub's name.
 */
package com.fr.cluster.engine.member.health.constant;

public class ClusterCatchUpWithConstant {

    public static final String SUSPECT = "suspect";

    /**
     * 因为错误导致的状态
     */
    public static final String CLUSTER_ERROR = "clusterError";

    public static final String CLUSTER_ERROR_STATE_HUB = "clusterCatchUpWithController";

}
