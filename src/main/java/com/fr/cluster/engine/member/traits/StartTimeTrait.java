/*
 * Holds a node's start time as a START_TIME trait. compareTo returns the Long comparison of this
 * time against the other's, which FineClusterView uses to list nodes earliest-started first.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;

/**
 * The time a ClusterNode started.
 */
public class StartTimeTrait implements NodeTrait<Long, Integer> {

    private final long startTime;

    public StartTimeTrait(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public Type traitType() {
        return Type.START_TIME;
    }

    @Override
    public Long get() {
        return startTime;
    }

    @Override
    public Integer compareTo(NodeTrait<Long, Integer> trait) {
        return this.get().compareTo(trait.get());
    }
}
