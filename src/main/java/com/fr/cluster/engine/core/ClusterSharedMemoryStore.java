/*
 * Shared store in which all members write to one distributed map. Each member keeps its own
 * distributed list of the keys it inserted first. put only inserts absent keys and records
 * ownership when it succeeds; isSelf and getSelfKeys read the current member's list. start removes
 * every key in this member's list from the shared map and empties the list.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineList;
import com.fr.collections.api.FineMap;

import java.util.HashSet;
import java.util.Set;

public class ClusterSharedMemoryStore extends AbstractSharedMemoryStore {

    private static final String MAP_NAME = "__cluster_clear_self_memory__";

    private static final String KEY = "__clear_self_key__";

    private static final String KEY_SEPARATOR = "_@_";

    private static final ClusterSharedMemoryStore INSTANCE = new ClusterSharedMemoryStore();

    private ClusterSharedMemoryStore() {

    }

    @Override
    public FineMap<String, Object> getMap() {
        return FineCollections.getInstance().getClient().getMap(ClusterSharedMemoryStore.MAP_NAME);
    }

    private FineList<String> getList() {
        return FineCollections.getInstance().getClient().getList(this.getListName(MachineMarker.currentID()));
    }

    public static ClusterSharedMemoryStore getInstance() {
        return ClusterSharedMemoryStore.INSTANCE;
    }

    private String getListName(String memberId) {
        return ClusterSharedMemoryStore.KEY + ClusterSharedMemoryStore.KEY_SEPARATOR + memberId;
    }

    @Override
    public void start() {
        FineList<String> selfKeyList = this.getList();
        FineMap<String, Object> clearMap = this.getMap();

        // The list is copied to an array and cleared before the map removals. Example: a list [a,
        // b] removes a and b from the shared map and leaves the list empty.
        if (null != selfKeyList && !selfKeyList.isEmpty()) {
            String[] selfKeys = selfKeyList.toArray(new String[0]);
            selfKeyList.clear();
            for (String selfKey : selfKeys) {
                clearMap.remove(selfKey);
            }
        }
    }

    @Override
    public void put(String key, Object value) {
        FineList<String> selfKeyList = this.getList();
        FineMap<String, Object> clearMap = this.getMap();
        // putIfAbsent returns null only if no value was present. So a key that already exists
        // keeps its value and its first owner, and this put is dropped without error.
        if (clearMap.putIfAbsent(key, value) == null) {
            selfKeyList.add(key);
        }
    }

    @Override
    public boolean isSelf(String key) {
        // Ownership is found by searching this member's list; keys owned by other members give
        // false.
        FineList<String> list = this.getList();
        return list.contains(key);
    }

    @Override
    public Set<String> getSelfKeys() {
        FineList<String> list = this.getList();
        // Copies the list into a new HashSet, so changing the result does not touch the list, and
        // duplicate entries collapse.
        return new HashSet<String>(list);
    }
}
