/*
 * Converts between a cluster message addressed to a receiver and a serializable transport object,
 * and back again to the bare message.
 */
package com.fr.cluster.engine.core.transport.context.components;

import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;

import java.io.Serializable;

public interface MessageWrapper<T extends Serializable> {
    T wrapMessage(ClusterMessageReceiver receiver, ClusterMessage message);
    ClusterMessage unwrapMessage(T message);
}
