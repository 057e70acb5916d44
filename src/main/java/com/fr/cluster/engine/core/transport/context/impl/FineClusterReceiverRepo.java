/*
 * Keeps receivers in a ConcurrentHashMap keyed by their ID. Saving ignores null and replaces any
 * receiver already stored under the same ID.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FineClusterReceiverRepo implements ClusterMessageReceiverRepo{

    private final Map<String, ClusterMessageReceiver> map = new ConcurrentHashMap<String, ClusterMessageReceiver>();

    @Override
    public ClusterMessageReceiver get(String id) {
        return map.get(id);
    }

    @Override
    public void save(ClusterMessageReceiver receiver) {
        if (receiver == null){
            return;
        }

        map.put(receiver.getID(), receiver);
    }
}
