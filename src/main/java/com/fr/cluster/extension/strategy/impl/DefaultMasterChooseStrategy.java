/*
 * Takes over as master only when the offered node is a Member: its ID is written to the shared
 * state hub and the node is returned. Otherwise an error is logged, null is returned and the
 * stored ID is left as it was.
 */
package com.fr.cluster.extension.strategy.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.extension.ClusterExtensionConstants;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;

/**
 *  默认选主策略：直接选择现在的主
 */
public class DefaultMasterChooseStrategy extends AbstractNodeChooseStrategy {

    @Override
    public ClusterNode changeMasterTo(ClusterNode node) throws Exception {
        if (node.getState() == ClusterNodeState.Member) {
            service.put(ClusterExtensionConstants.KEY_MASTER_NODE, node.getID());
            return node;
        } else {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Failed_Change_Master"));
            return null;
        }
    }
}
