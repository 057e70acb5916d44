package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterNodeState;
import com.fr.event.Event;

/**
 * 节点状态变化事件
 */
public enum ClusterStateChangeEvent implements Event<ClusterNodeState> {
    /**
     * 节点状态变化.
     */
    StateChanged;

}
