/*
 * Base key-value store split by cluster member. Subclasses supply the map for a member ID, and
 * every write, delete and single-key read uses the map for the current machine's ID. Only
 * get(memberId, key) reads another member's map. stop clears this member's map; start does
 * nothing.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.core.MemberMemoryStore;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.collections.api.FineMap;

public abstract class AbstractMemberMemoryStore implements MemberMemoryStore {

    public abstract FineMap<String, Object> getMap(String memberId);


    @Override
    public void put(String key, Object value) {
        this.getMap(MachineMarker.currentID()).put(key, value);
    }

    @Override
    public void delete(String key) {
        this.getMap(MachineMarker.currentID()).remove(key);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        this.getMap(MachineMarker.currentID()).clear();
    }

    @Override
    public Object get(String key) {
        return this.getMap(MachineMarker.currentID()).get(key);
    }

    @Override
    public Object get(String memberId, String key) {
        return this.getMap(memberId).get(key);
    }
}
