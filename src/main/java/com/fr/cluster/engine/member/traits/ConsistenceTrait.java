/*
 * Carries a node's consistent messages, keyed by name, as a CONSISTENCE trait. The map is created
 * on first get, and comparing two such traits always reports true whatever they hold.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ConsistentMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A trait which holds the consistent messages of a ClusterNode, keyed by name.
 */
public class ConsistenceTrait implements NodeTrait<Map<String, ConsistentMessage>, Boolean> {

    private static final long serialVersionUID = -8089293977315815112L;

    private Map<String, ConsistentMessage> consistenceMsgs;

    public ConsistenceTrait(Map<String, ConsistentMessage> consistenceMsgs) {
        this.consistenceMsgs = consistenceMsgs;
    }

    @Override
    public Type traitType() {
        return Type.CONSISTENCE;
    }

    @Override
    public Map<String, ConsistentMessage> get() {
        // Because of this, get never returns null, and the map it hands out is the one kept here,
        // so entries a caller adds stay on the trait.
        if (consistenceMsgs == null) {
            consistenceMsgs = new HashMap<>();
        }
        return consistenceMsgs;
    }

    @Override
    public Boolean compareTo(NodeTrait<Map<String, ConsistentMessage>, Boolean> trait) {
        return true;
    }
}
