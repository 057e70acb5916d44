/*
 * Callback receiving every cast response, keyed by the node that sent it.
 */
package com.fr.cluster.message.components;

import com.fr.cluster.core.ClusterNode;

import java.util.Map;

public interface MessageCastHandler<Response> {


    void done(Map<ClusterNode, Response> nodes);

}
