/*
 * Extends message wrapping with picking, from a receiver repository, the local receiver that
 * should handle an incoming wrapped message.
 */
package com.fr.cluster.engine.core.transport.context.components;

import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;

import java.io.Serializable;

public interface ClusterMessageDispatcher<T extends Serializable> extends MessageWrapper<T> {
    ClusterMessageReceiver chooseReceiver(T message, ClusterMessageReceiverRepo repo);
}
