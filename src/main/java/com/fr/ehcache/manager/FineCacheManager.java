/*
 * Builds an Ehcache CacheManager whose whole Configuration is assembled from a
 * FineCacheManagerConfig before the superclass constructor runs. The name is always set. The disk
 * store and the heap and disk limits are applied only when their text is not empty, and the class
 * loader, default cache and factories only when they are not null.
 */
package com.fr.ehcache.manager;

import com.fr.ehcache.EhCacheFactory;
import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.config.FineCacheManagerConfig;
import com.fr.stable.StringUtils;
import com.fr.third.net.sf.ehcache.CacheManager;
import com.fr.third.net.sf.ehcache.config.Configuration;
import com.fr.third.net.sf.ehcache.config.DiskStoreConfiguration;
import com.fr.third.net.sf.ehcache.config.FactoryConfiguration;

/**
 * 按 FineCacheManagerConfig 创建的 Ehcache 缓存管理器
 * Name, disk store, heap and disk limits, default cache and the peer provider, peer listener and
 * event listener factories all come from the config; a null factory is left out.
 */
public class FineCacheManager extends CacheManager {

    public FineCacheManager(FineCacheManagerConfig config) {
        // The configuration must be complete when passed to super, so it is built by a static
        // method.
        super(createConfiguration(config));
    }

    private static Configuration createConfiguration(FineCacheManagerConfig config) {
        Configuration configuration = new Configuration();
        configuration.setName(config.getName());
        if (StringUtils.isNotEmpty(config.getDiskStore())) {
            configuration.addDiskStore(new DiskStoreConfiguration().path(config.getDiskStore()));
        }
        // The limit is passed on as text, and Ehcache parses it as a size value.
        if (StringUtils.isNotEmpty(config.getMaxBytesLocalHeap())) {
            configuration.setMaxBytesLocalHeap(config.getMaxBytesLocalHeap());
        }
        if (StringUtils.isNotEmpty(config.getMaxBytesLocalDisk())) {
            configuration.setMaxBytesLocalDisk(config.getMaxBytesLocalDisk());
        }
        if (config.getClassloader() != null) {
            configuration.setClassLoader(config.getClassloader());
        }
        FineCacheConfig defaultCacheConfig = config.getDefaultCacheConfig();
        if (defaultCacheConfig != null) {
            // The default cache settings are converted through the same EhCacheFactory helper used
            // elsewhere for cache configurations.
            configuration.setDefaultCacheConfiguration(EhCacheFactory.createCacheConfiguration(defaultCacheConfig));
        }
        // Each factory is added as given. The JGroups peer provider, listener and replicator
        // factories are plugged in through these entries.
        FactoryConfiguration peerProvider = config.getCacheManagerPeerProviderFactory();
        if (peerProvider != null) {
            configuration.addCacheManagerPeerProviderFactory(peerProvider);
        }
        FactoryConfiguration peerListener = config.getCacheManagerPeerListenerFactory();
        if (peerListener != null) {
            configuration.addCacheManagerPeerListenerFactory(peerListener);
        }
        FactoryConfiguration eventListener = config.getCacheManagerEventListenerFactory();
        if (eventListener != null) {
            configuration.addCacheManagerEventListenerFactory(eventListener);
        }
        return configuration;
    }
}
