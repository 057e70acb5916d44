/*
 * Wraps a node's list of addresses as a cluster node trait of type ADDRESS. Comparing two such
 * traits always yields 0, so addresses never count as a difference between nodes.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;

import java.util.List;

/**
 * Holds the addresses of a ClusterNode.
 */
public class AddressTrait implements NodeTrait<List<String>, Integer> {

    private static final long serialVersionUID = -7131464723648077470L;

    private final List<String> addresses;

    public AddressTrait(List<String> addresses) {
        this.addresses = addresses;
    }

    @Override
    public Type traitType() {
        return Type.ADDRESS;
    }

    @Override
    public List<String> get() {
        return addresses;
    }

    @Override
    public Integer compareTo(NodeTrait<List<String>, Integer> trait) {
        return 0;
    }
}
