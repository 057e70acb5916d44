/*
 * Carries the outcome of a consistency comparison between two cluster nodes: the ID of the node
 * that ran the check, the ID of the node it was checked against, a flag for whether they matched,
 * and a free-form payload with the details.
 */
package com.fr.cluster.core.message;

import com.fr.cluster.core.ClusterNode;

import java.io.Serializable;

/**
 * 一致性信息
 */
public class ConsistentMessage implements Serializable {

    /**
     * 发起对比一方的nodeId
     */
    private String referNode;
    /**
     * 被对比方的nodeId
     */
    private String matterNode;
    /**
     * 对比是否是一致的
     */
    private boolean correct;

    /**
     * 具体的对比信息.
     */
    private Object message;

    /**
     * Only the node IDs are kept, read through getID, so a null node fails here with a
     * NullPointerException. The payload must itself be serializable for the whole object to
     * serialize.
     */
    public ConsistentMessage(ClusterNode referNode, ClusterNode matterNode, boolean correct, Object message) {
        this.referNode = referNode.getID();
        this.matterNode = matterNode.getID();
        this.correct = correct;
        this.message = message;
    }

    public String getReferNode() {
        return referNode;
    }

    public void setReferNode(String referNode) {
        this.referNode = referNode;
    }

    public String getMatterNode() {
        return matterNode;
    }

    public void setMatterNode(String matterNode) {
        this.matterNode = matterNode;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
