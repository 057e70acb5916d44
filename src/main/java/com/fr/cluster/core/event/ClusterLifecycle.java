package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterNode;
import com.fr.event.Event;

/**
 * 节点加入离开的生命周期事件
 */
public enum ClusterLifecycle implements Event<ClusterNode> {
    /**
     * 本节点An attempt to initiate the initialization of a cluster before the member joins
     */
    BeforeApproach,
    /**
     * 本节点An attempt to initiate the completion of the cluster after the member join
     */
    AfterApproach,
    /**
     * An attempt to initiate departure from the cluster prior to departure
     */
    BeforeLeave,
    /**
     * An attempt to initiate departure from the cluster after leaving
     */
    AfterLeave,
    /**
     *
     * An attempt to initiate un suspend from the cluster after un suspected
     */
    AfterUnSuspect
}
