/*
 * Singleton publish center that gives each member its own cache map from the shared collections
 * client, named from a prefix, a separator and the member ID. Timed publishes go straight to that
 * map's put with an expiry. stop destroys the current member's map, while the member memory store
 * only clears its map.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCacheMap;

public class ClusterMemberPublishCenter extends AbstractMemberPublishCenter {

    private static final ClusterMemberPublishCenter INSTANCE = new ClusterMemberPublishCenter();

    private static final String KEY = "__cluster__member__publish__";

    private static final String KEY_SEPARATOR = "_@_";

    private ClusterMemberPublishCenter() {

    }

    public static ClusterMemberPublishCenter getInstance() {
        return ClusterMemberPublishCenter.INSTANCE;
    }

    @Override
    public FineCacheMap<String, String> getMap(String memberId) {
        return FineCollections.getInstance().getClient().getCacheMap(this.getMapName(memberId));
    }

    private String getMapName(String memberId) {
        // Example: member ID n1 gives __cluster__member__publish___@_n1, so each member reads and
        // writes only its own map unless an ID is passed.
        return ClusterMemberPublishCenter.KEY + ClusterMemberPublishCenter.KEY_SEPARATOR + memberId;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        //对center map进行销毁
        this.getMap(MachineMarker.currentID()).destroy();
    }
}
