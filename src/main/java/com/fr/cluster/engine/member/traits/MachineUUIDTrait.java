/*
 * Holds a node's machine UUID as a UUID trait. Comparison is an equality check that refuses empty
 * values: if either side's UUID is empty, a NullPointerException is thrown instead of returning
 * false.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

/**
 * Holds the machine uuid of a ClusterNode.
 */
public class MachineUUIDTrait implements NodeTrait<String, Boolean> {

    private static final long serialVersionUID = -8187169759183959808L;

    private final String uuid;

    public MachineUUIDTrait(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public Type traitType() {
        return Type.UUID;
    }

    @Override
    public String get() {
        return uuid;
    }

    @Override
    public Boolean compareTo(NodeTrait<String, Boolean> trait) {
        if (StringUtils.isEmpty(this.get()) || StringUtils.isEmpty(trait.get())) {
            throw new NullPointerException("[Cluster] UUID thought can not be empty!");
        }
        // True only when both traits hold the same UUID string.
        return AssistUtils.equals(this.get(), trait.get());
    }
}
