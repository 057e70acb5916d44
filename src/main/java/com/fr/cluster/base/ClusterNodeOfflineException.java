/*
 * Runtime exception for a node that is offline; its message embeds the given node id, and
 * errorCode returns one fixed code for every instance.
 */
package com.fr.cluster.base;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * 节点不在线时抛出的异常.
 *
 */
public class ClusterNodeOfflineException extends IntelligenceRuntimeException {

    public ClusterNodeOfflineException(String nodeId) {
        super(new StringBuilder().append("The node ").append(nodeId).append(" is off line").toString());
    }

    @Override
    public String errorCode() {
        return "000000";
    }
}
