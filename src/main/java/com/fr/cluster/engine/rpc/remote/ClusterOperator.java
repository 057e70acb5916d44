/*
 * Exposes one workspace-level query that reports whether the server runs in cluster mode.
 */
package com.fr.cluster.engine.rpc.remote;

import com.fr.workspace.base.WorkspaceAPI;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Cluster_Operator")
public interface ClusterOperator {

    boolean isCluster();
}
