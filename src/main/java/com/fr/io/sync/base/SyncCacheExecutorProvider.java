/*
 * Declares three cache operations, each marked with the BroadCast annotation: refresh the cache,
 * drop one entry by its ResourceElementKey, and switch the cache mode.
 */
package com.fr.io.sync.base;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.ehcache.element.ResourceElementKey;

/**
 * sync cache executor provider, broadcast to the cluster.
 */
public interface SyncCacheExecutorProvider {

    @BroadCast
    void refreshCache() throws Exception;

    @BroadCast
    void invalidate(ResourceElementKey key) throws Exception;

    @BroadCast
    void setCacheMode(CacheMode cacheMode) throws Exception;
}
