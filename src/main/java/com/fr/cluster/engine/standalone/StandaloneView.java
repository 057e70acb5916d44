/*
 * Fixed one-node cluster view for standalone mode. It builds a single SingleNode from the local
 * machine marker and a list that holds only that node. Every listing returns that list or the ids
 * taken from it, lookups match only that node's id, and refresh ignores JGroups views because
 * membership never changes.
 */
package com.fr.cluster.engine.standalone;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.general.GeneralUtils;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * standalone模式下节点列表，一直只有1个节点
 */
class StandaloneView implements ClusterView {

    /**
     * The node is created once, so its id stays the same for the life of this view.
     */
    private final SingleNode NODE = new SingleNode();

    /**
     * Holds exactly NODE; listNodes and listMemberNodes both return this same list object, so
     * callers must not modify it.
     */
    private final List<ClusterNode> list = new ArrayList<ClusterNode>();

    StandaloneView() {
        list.add(NODE);
    }

    @Override
    public String getCurrentId() {
        return NODE.getID();
    }

    @Override
    public ClusterNode getCurrent() {
        return NODE;
    }

    @Override
    public ClusterNode getNodeById(String nodeID) {
        // Any id other than the local one yields null.
        if (StringUtils.equals(nodeID, NODE.getID())) {
            return NODE;
        }
        return null;
    }

    @Override
    public List<ClusterNode> listNodes() {
        return list;
    }

    @Override
    public List<ClusterNode> listNodes(Filter<ClusterNode> nodeFilter) {
        // Filters.accept decides for the single node: if the node passes, the full one-node list
        // comes back; otherwise an immutable empty list.
        return Filters.accept(nodeFilter, NODE) ? listNodes() : Collections.<ClusterNode>emptyList();
    }

    @Override
    public List<String> listNodesIds() {
        List<ClusterNode> nodes = listNodes();
        // A fresh list on each call, holding just the local id in this view, so callers may alter
        // it without affecting the view.
        final List<String> ids = new ArrayList<String>();
        nodes.forEach(new Consumer<ClusterNode>() {
            @Override
            public void accept(ClusterNode clusterNode) {
                ids.add(clusterNode.getID());
            }
        });
        return ids;
    }

    @Override
    public List<ClusterNode> listMemberNodes() {
        return list;
    }

    @Override
    public List<String> listMemberNodesIds() {
        List<ClusterNode> nodes = listMemberNodes();
        final List<String> ids = new ArrayList<String>();
        nodes.forEach(new Consumer<ClusterNode>() {
            @Override
            public void accept(ClusterNode clusterNode) {
                ids.add(clusterNode.getID());
            }
        });
        return ids;
    }

    @Override
    public void refresh(View view) {
        // 单节点固定
    }

    private static class SingleNode implements ClusterNode {

        /**
         * The machine marker id of the local machine.
         */
        private final String ID = MachineMarker.currentID();

        @Override
        public String getID() {
            return ID;
        }

        @Override
        public String getName() {
            // Read from MachineMarker on every call, unlike the id, which is captured once.
            return MachineMarker.currentName();
        }

        @Override
        public String getIP() {
            // No IP is recorded for the lone node, so callers get null.
            return null;
        }

        @Override
        public int getHttpPort() {
            // 单节点下的固定占位端口
            return 58312;
        }

        @Override
        public ClusterNodeState getState() {
            return ClusterNodeState.Member;
        }

        @Override
        public NodeTrait[] getTraits() {
            // A new empty array on each call; getTrait also returns null for every type, so the
            // node has no traits.
            return new NodeTrait[0];
        }

        @Override
        public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
            return null;
        }

        @Override
        public String getWebContextName() {
            return ProductConstants.getWebContextName();
        }
    }
}
