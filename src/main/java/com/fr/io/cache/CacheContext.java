/*
 * Bundles the architecture provider, cache manager and underlying repository that the cache layer
 * hands out, and finds the shared resource cache by the name held in ResourceCacheConfig.
 * invalidateCache looks that cache up again on every call and drops a single key from it.
 */
package com.fr.io.cache;

import com.fr.ehcache.manager.FineCacheManager;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.third.net.sf.ehcache.Ehcache;

public class CacheContext {
    private final ResourceArchitectureProvider ARCHITECTURE;
    private final FineCacheManager CACHE_MANAGER;
    private final ResourceRepository SUB;

    public CacheContext(ResourceArchitectureProvider architecture, FineCacheManager cacheManager, ResourceRepository sub) {
        this.ARCHITECTURE = architecture;
        this.CACHE_MANAGER = cacheManager;
        this.SUB = sub;
    }

    public FineCacheManager getCacheManager() {
        return CACHE_MANAGER;
    }


    /**
     * Refreshing is delegated entirely to the architecture's monitor check, and any exception from
     * it propagates to the caller.
     */
    public void refreshCache() throws Exception {
        ARCHITECTURE.getMonitor().check();
    }

    public Ehcache getCache() {
        return getCacheManager().getCache(ResourceCacheConfig.getInstance().getName());
    }

    /**
     * When local is true and the key was built on this node, nothing is removed. Otherwise
     * removeQuiet drops the entry without notifying the cache's listeners, and the log line is
     * written only if an entry was actually present.
     */
    public void invalidateCache(ResourceElementKey key, boolean local) {
        Ehcache cache = getCache();
        // A null cache, meaning the manager holds nothing under the configured name, is treated as
        // nothing to invalidate.
        if (cache != null) {
            if (key.fromSelf() && local) {
                return;
            }
            if (cache.removeQuiet(key)) {
                FineLoggerFactory.getLogger().info("[Resource] esource cache of {} is invalidated.", key.getKeyPath());
            }
        }
    }

    public ResourceRepository getSub() {
        return SUB;
    }
}
