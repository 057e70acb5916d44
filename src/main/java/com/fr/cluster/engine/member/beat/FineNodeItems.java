/*
 * Serializable wrapper that holds a ClusterNode so it can be stored in the node parameter table,
 * and exposes that node's local traits.
 */
package com.fr.cluster.engine.member.beat;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.persistence.FineClusterNode;

import java.io.Serializable;

/**
 *
 * 节点信息封装
 *
 */
public class FineNodeItems implements Serializable {

    private static final long serialVersionUID = -178851330995372866L;

    /**
     * 定制节点
     */
    private ClusterNode node;

    public FineNodeItems(ClusterNode n){
        init(n);
    }

    private void init(ClusterNode node) {
        this.node = node;
    }

    //节点traits信息
    public NodeTrait[] getTraits(){
        // The cast expects the wrapped node to be a FineClusterNode; any other ClusterNode type
        // throws ClassCastException here.
        return ((FineClusterNode)node).getLocalTraits();
    }


    public ClusterNode getNode() {
        return node;
    }

    public void setNode(ClusterNode node) {
        this.node = node;
    }
}
