/*
 * Holds one shared string constant that names the cluster lock member.
 */
package com.fr.cluster.engine.base.constant;

public class ClusterEngineConstant {

    /**
     * Cluster Lock Member.
     */
    public static final String FINE_STATE_LOCK_MEMBER = "ProtocolStackType_MEMBER";
}
