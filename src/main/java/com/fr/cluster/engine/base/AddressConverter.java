/*
 * Maps JGroups addresses to cluster nodes, and nodes back to addresses within a member list.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.third.jgroups.Address;

import java.util.List;

public interface AddressConverter {

    ClusterNode transform(Address address);

    Address transformAddress(ClusterNode node, List<Address> members);
}
