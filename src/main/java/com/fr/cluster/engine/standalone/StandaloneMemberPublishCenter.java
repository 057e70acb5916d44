/*
 * Standalone publish/subscribe backing store: every node id maps to the same local cache map,
 * which stop destroys.
 */
package com.fr.cluster.engine.standalone;

import com.fr.cluster.engine.core.AbstractMemberPublishCenter;
import com.fr.collections.api.FineCacheMap;
import com.fr.collections.standalone.map.StandaloneCacheMap;

/**
 * standalone模式下节点之间发布订阅，默认只存在本地发布订阅
 */
public class StandaloneMemberPublishCenter extends AbstractMemberPublishCenter {

    private final StandaloneCacheMap<String, String> cacheMap =
            new StandaloneCacheMap<String, String>(StandaloneMemberPublishCenter.class.getName());


    @Override
    public FineCacheMap<String, String> getMap(String nodeID) {
        return cacheMap;
    }

    @Override
    public void stop() {
        // getMap keeps returning this same object after destroy, so stop should be the last call
        // made on this center.
        cacheMap.destroy();
    }
}
