/*
 * Shared names: the state-hub service and the key under which the master node's ID is stored.
 */
package com.fr.cluster.extension;

public class ClusterExtensionConstants {

    public static final String KEY_MASTER_NODE = "ClusterConsistenceMaster";

    public static final String CLUSTER_SERVICE = "ClusterService";
}
