/*
 * Unchecked exception with a fixed message saying the cluster node is not ready; it takes no cause
 * and no custom text.
 */
package com.fr.cluster.engine.base.exception;

public class ClusterNodeNotReadyException extends RuntimeException {

    private static final long serialVersionUID = -11827728106328706L;

    public ClusterNodeNotReadyException() {
        super("[Cluster] Exception: cluster node not ready!");
    }
}
