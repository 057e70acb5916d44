/*
 * Defines five constant cluster event keys, each an anonymous BaseEvent typed by the payload its
 * listeners receive: the view for VIEW_CHANGED, a node for NODE_CONNECTED, NODE_JOINED and
 * NODE_LEFT, and a merge view for MERGE_VIEW. Each constant overrides hashCode to return the hash
 * of its own fixed label string. It overrides equals to accept any BaseEvent with that same hash,
 * so two keys match without being the same anonymous instance, and a deserialized copy of a
 * constant compares equal to the one held here.
 */
package com.fr.cluster.core.event;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.event.BaseEvent;
import com.fr.event.Event;

import java.util.Objects;

/**
 * 节点事件
 */
public class ClusterViewEvent {
    /**
     * View发生变更时触发,e.g. disconnect from cluster or a node joined or left the cluster...
     */
    public static final Event<ClusterView> VIEW_CHANGED = new BaseEvent<ClusterView>() {
        private static final long serialVersionUID = -5721051554517619855L;

        @Override
        public int hashCode() {
            // A String hash depends only on its characters, so this value is the same in every
            // JVM, unlike the default identity hash.
            return Objects.hashCode("ClusterViewEvent.VIEW_CHANGED");
        }

        @Override
        public boolean equals(Object obj) {
            // Compares by hash alone, which keeps equals consistent with hashCode: objects that
            // are equal always share a hash.
            return obj instanceof BaseEvent && hashCode() == obj.hashCode();
        }
    };

    /**
     * 节点连接状态触发.
     */
    public static final Event<ClusterNode> NODE_CONNECTED = new BaseEvent<ClusterNode>() {
        private static final long serialVersionUID = 4980009206000406473L;

        @Override
        public int hashCode() {
            return Objects.hashCode("ClusterViewEvent.NODE_CONNECTED");
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaseEvent && hashCode() == obj.hashCode();
        }
    };
    /**
     * 节点Join事件
     */
    public static final Event<ClusterNode> NODE_JOINED = new BaseEvent<ClusterNode>() {
        private static final long serialVersionUID = -5378629395494679089L;

        @Override
        public int hashCode() {
            return Objects.hashCode("ClusterViewEvent.NODE_JOINED");
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaseEvent && hashCode() == obj.hashCode();
        }
    };
    /**
     * 节点离开事件
     */
    public static final Event<ClusterNode> NODE_LEFT = new BaseEvent<ClusterNode>() {
        private static final long serialVersionUID = -8814267763792019818L;

        @Override
        public int hashCode() {
            return Objects.hashCode("ClusterViewEvent.NODE_LEFT");
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaseEvent && hashCode() == obj.hashCode();
        }
    };
    /**
     * 集群脑裂导致的集体重连事件
     */
    public static final Event<ClusterMergeView> MERGE_VIEW = new BaseEvent<ClusterMergeView>() {
        private static final long serialVersionUID = -3753988881606683493L;

        @Override
        public int hashCode() {
            return Objects.hashCode("ClusterViewEvent.MERGE_VIEW");
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaseEvent && hashCode() == obj.hashCode();
        }
    };
}
