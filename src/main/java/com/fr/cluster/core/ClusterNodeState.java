/*
 * States a node reports through ClusterNode.getState.
 */
package com.fr.cluster.core;

/**
 * 集群节点状态.
 *
 */
public enum ClusterNodeState {
    NotStarted, Crashed, OutSide, Approaching, Member, Leaving, Suspend;
}
