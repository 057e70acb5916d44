package com.fr.cluster.connectivity;

/**
 * 集群的连通性.
 *
 */
public interface ClusterConnectivity {
}
