/*
 * Serializable pair of a key and a node ID, with getters and setters plus key and node methods
 * that set a field and return this for chaining.
 */
package com.fr.web.core;

import java.io.Serializable;

public class ClusterShareInfo implements Serializable {
    private static final long serialVersionUID = 8299807909560734939L;
    private String key;
    private String nodeID;

    public ClusterShareInfo(String key, String nodeID) {
        this.key = key;
        this.nodeID = nodeID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNodeID() {
       return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    /**
     * Returns this so calls chain, as in new ClusterShareInfo(a, b).key(k).node(n).
     */
    public ClusterShareInfo key(String key){
        this.key = key;
        return this;
    }

    public ClusterShareInfo node(String nodeID){
        this.nodeID = nodeID;
        return this;
    }
}
