/*
 * Singleton per-member store backed by distributed cache maps from the shared collections client.
 * Each member gets its own map, named from a fixed prefix, a separator and the member ID. start
 * clears the current member's map, so entries stored under that ID before start do not survive it.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCacheMap;

public class ClusterMemberMemoryStore extends AbstractMemberMemoryStore {

    private static final String KEY = "__cluster__member__memory__";

    private static final String KEY_SEPARATOR = "_@_";

    private static final ClusterMemberMemoryStore INSTANCE = new ClusterMemberMemoryStore();

    private ClusterMemberMemoryStore() {

    }

    @Override
    public FineCacheMap<String, Object> getMap(String memberId) {
        return FineCollections.getInstance().getClient().getCacheMap(this.getMapName(memberId));
    }

    private String getMapName(String memberId) {
        // Example: member ID n1 gives the map name __cluster__member__memory___@_n1.
        return ClusterMemberMemoryStore.KEY + ClusterMemberMemoryStore.KEY_SEPARATOR + memberId;
    }

    @Override
    public void start() {
        this.getMap(MachineMarker.currentID()).clear();
    }

    public static ClusterMemberMemoryStore getInstance() {
        return ClusterMemberMemoryStore.INSTANCE;
    }
}
