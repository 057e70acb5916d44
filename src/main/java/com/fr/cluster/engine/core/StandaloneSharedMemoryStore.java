/*
 * Shared store for a single process. Its map is an in-memory StandaloneCacheMap named after this
 * class and held per instance, and it keeps the base class's no-op lifecycle and self-key methods.
 */
package com.fr.cluster.engine.core;

import com.fr.collections.api.FineMap;
import com.fr.collections.standalone.map.StandaloneCacheMap;

public class StandaloneSharedMemoryStore extends AbstractSharedMemoryStore {

    private final FineMap<String, Object> map = new StandaloneCacheMap<String, Object>(StandaloneSharedMemoryStore.class.getName());

    @Override
    public FineMap<String, Object> getMap() {
        return this.map;
    }
}
