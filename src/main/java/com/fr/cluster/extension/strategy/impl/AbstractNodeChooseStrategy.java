/*
 * Base master-choosing policy that keeps the master's ID in a shared state hub. getMasterNode
 * reads the stored ID and returns the node it names from the current cluster view. If no ID is
 * stored, or that node is gone or not a Member, the current node is handed to the subclass's
 * changeMasterTo. clear removes the stored ID.
 */
package com.fr.cluster.extension.strategy.impl;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.extension.ClusterExtensionConstants;
import com.fr.cluster.extension.strategy.MasterNodeChooseStrategy;
import com.fr.stable.StringUtils;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

/**
 *  选主策略拓展抽象类
 */
abstract class AbstractNodeChooseStrategy implements MasterNodeChooseStrategy {

    protected StateHubService service = StateHubManager.applyForService(ClusterExtensionConstants.CLUSTER_SERVICE);

    @Override
    public ClusterNode getMasterNode() throws Exception {
        String id = (String) service.get(ClusterExtensionConstants.KEY_MASTER_NODE);
        ClusterNode current = ClusterBridge.getView().getCurrent();

        // Example: the stored ID names a node whose state is not Member, so the current node is
        // offered as the new master.
        if (StringUtils.isEmpty(id) || nodeIsDead(id)) {
            return changeMasterTo(current);
        } else {
            return  ClusterBridge.getView().getNodeById(id);
        }
    }

    public void clear() throws Exception {
        service.delete(ClusterExtensionConstants.KEY_MASTER_NODE);
    }

    public abstract ClusterNode changeMasterTo(ClusterNode node) throws Exception;

    private boolean nodeIsDead(String id) {
        return ClusterBridge.getView().getNodeById(id) == null || ClusterBridge.getView().getNodeById(id).getState() != ClusterNodeState.Member ;
    }

}
