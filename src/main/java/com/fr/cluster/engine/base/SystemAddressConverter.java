/*
 * Implements AddressConverter by delegating to ClusterEngineUtils. An address becomes a node
 * through its machine-code ID in the current cluster view, and a node becomes the matching member
 * address.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.third.jgroups.Address;

import java.util.List;

public class SystemAddressConverter implements AddressConverter {

    @Override
    public ClusterNode transform(Address address) {
        return ClusterBridge.getView().getNodeById(ClusterEngineUtils.getIdFromAddress(address));
    }


    @Override
    public Address transformAddress(ClusterNode node, List<Address> members) {
        return ClusterEngineUtils.transformAddress(node, members);
    }
}
