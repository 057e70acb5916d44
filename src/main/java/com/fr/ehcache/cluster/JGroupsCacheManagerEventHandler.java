/*
 * Abstract base for handlers of cluster cache manager events: subclasses send and answer bootstrap
 * requests and react to caches being added or removed. The base only holds the CacheManager given
 * through setCacheManager.
 */
package com.fr.ehcache.cluster;

import com.fr.third.net.sf.ehcache.CacheManager;

/**
 * 集群缓存管理器事件处理类
 *
 */

public abstract class JGroupsCacheManagerEventHandler {

    private CacheManager cacheManager;

    public JGroupsCacheManagerEventHandler() {
    }

    public abstract void sendBootstrapResponse(JGroupEventMessage message);

    public abstract void handleBootstrapResponse(JGroupEventMessage message);

    public abstract void sendBootstrapRequest();

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public abstract void handleCacheAdded(String cacheName);

    public abstract void handleCacheRemoved(String cacheName);
}
