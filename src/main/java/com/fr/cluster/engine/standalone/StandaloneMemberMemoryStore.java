/*
 * Standalone store for per-node custom cache maps. Only the local node id gets the real cache map,
 * which every caller shares; any other id gets an empty map.
 */
package com.fr.cluster.engine.standalone;

import com.fr.cluster.engine.core.AbstractMemberMemoryStore;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.collections.api.FineMap;
import com.fr.collections.standalone.map.EmptyStandaloneMap;
import com.fr.collections.standalone.map.StandaloneCacheMap;
import com.fr.stable.StringUtils;

/**
 * standalone模式下存放自定义缓存，只允许存在本节点，非本节点放返回一个空的fineMap
 */
public class StandaloneMemberMemoryStore extends AbstractMemberMemoryStore {

    /**
     * Named after this class, so the cache map is identified by the fully qualified class name.
     */
    private final FineMap<String, Object> map = new StandaloneCacheMap<String, Object>(StandaloneMemberMemoryStore.class.getName());

    private final EmptyStandaloneMap<String, Object> emptyStandaloneMap = new EmptyStandaloneMap<String, Object>();

    @Override
    public FineMap<String, Object> getMap(String nodeID) {
        if (!StringUtils.equals(nodeID, MachineMarker.currentID())) {
            return emptyStandaloneMap;
        }
        return this.map;
    }
}
