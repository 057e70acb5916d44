/*
 * Serializable record of a node's id and IP. Equality and hash code use only nodeId, so two
 * records for the same node with different IPs count as one element in sets and maps.
 */
package com.fr.cluster.engine.member.beat.alive;

import java.io.Serializable;

/**
 * 存活节点，由节点心跳写入共享存储
 */
public class AliveNode implements Serializable {

    private static final long serialVersionUID = -5403917461240193620L;

    private String nodeId;

    private String ip;

    public AliveNode() {

    }

    public AliveNode(String nodeId, String ip) {
        this.nodeId = nodeId;
        this.ip = ip;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AliveNode)) {
            return false;
        }
        AliveNode that = (AliveNode) o;
        // Two null ids compare equal, and ip never takes part in the comparison.
        return nodeId == null ? that.nodeId == null : nodeId.equals(that.nodeId);
    }

    @Override
    public int hashCode() {
        return nodeId == null ? 0 : nodeId.hashCode();
    }

    @Override
    public String toString() {
        return "AliveNode{nodeId=" + nodeId + ", ip=" + ip + "}";
    }
}
