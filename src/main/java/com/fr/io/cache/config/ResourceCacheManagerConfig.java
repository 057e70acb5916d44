/*
 * Cache manager configuration for the resource cache. Local heap and disk limits are held as
 * configurable size strings, with defaults of "200M" and "10G". The manager name is fixed to the
 * FILE_SYNC protocol stack type's name. The instance is fetched lazily from ConfigContext and
 * typed as FineCacheManagerConfig, which CacheLayer passes to the FineCacheManager constructor.
 */
package com.fr.io.cache.config;

import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.config.ConfigContext;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.ehcache.config.FineCacheManagerConfig;
import com.fr.ehcache.config.GenericCacheManagerConfig;

public class ResourceCacheManagerConfig extends GenericCacheManagerConfig {
    private static volatile FineCacheManagerConfig instance;

    private Conf<String> maxBytesLocalHeap = Holders.simple("200M");

    private Conf<String> maxBytesLocalDisk = Holders.simple("10G");

    public static FineCacheManagerConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ResourceCacheManagerConfig.class);
        }
        return instance;
    }

    @Override
    public String getMaxBytesLocalHeap() {
        return maxBytesLocalHeap.get();
    }

    @Override
    public void setMaxBytesLocalHeap(String maxBytesLocalHeap) {
        this.maxBytesLocalHeap.set(maxBytesLocalHeap);
    }

    @Override
    public String getMaxBytesLocalDisk() {
        return maxBytesLocalDisk.get();
    }

    @Override
    public void setMaxBytesLocalDisk(String maxBytesLocalDisk) {
        this.maxBytesLocalDisk.set(maxBytesLocalDisk);
    }

    /**
     * The name ignores any stored configuration, so only the two size limits can be changed
     * through this class.
     */
    @Override
    public String getName() {
        return ProtocolStackType.FILE_SYNC.getName();
    }
}
