/*
 * Declares the settings for a cache manager: its name, disk store location, heap and disk size
 * limits, class loader, default cache settings, and the peer provider, peer listener and event
 * listener factories.
 */
package com.fr.ehcache.config;

import com.fr.third.net.sf.ehcache.config.FactoryConfiguration;

public interface FineCacheManagerConfig {
    public String getName();

    public String getDiskStore();

    public String getMaxBytesLocalHeap();

    public String getMaxBytesLocalDisk();

    ClassLoader getClassloader();

    /**
     * Implementations may return null when there are no default cache settings.
     */
    FineCacheConfig getDefaultCacheConfig();

    /**
     * peer provider配置
     */
    FactoryConfiguration getCacheManagerPeerProviderFactory();

    /**
     * peer listener配置
     */
    FactoryConfiguration getCacheManagerPeerListenerFactory();

    FactoryConfiguration getCacheManagerEventListenerFactory();
}
