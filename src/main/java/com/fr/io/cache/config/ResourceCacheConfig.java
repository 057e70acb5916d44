/*
 * Configuration for the resource cache. The cache name defaults to "fine_resource_cache" and the
 * mode is stored as an integer that defaults to 0 (NONE). getMode turns the stored value into a
 * CacheMode and may raise it according to the cluster state. The cache gets one event listener
 * factory, configured for synchronous replication.
 */
package com.fr.io.cache.config;

import com.fr.cluster.ClusterBridge;
import com.fr.config.ConfigContext;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.ehcache.config.GenericCacheConfig;
import com.fr.io.cache.ehcache.listener.EhCacheResourceEventListenerFactory;
import com.fr.io.context.ResourceModuleContext;
import com.fr.third.net.sf.ehcache.config.CacheConfiguration;

import java.util.HashSet;
import java.util.Set;

public class ResourceCacheConfig extends GenericCacheConfig {
    private static final String RESOURCE_CACHE_NAME = "fine_resource_cache";
    private static volatile ResourceCacheConfig instance;

    @Identifier("name")
    private Conf<String> name = Holders.simple(RESOURCE_CACHE_NAME);

    @Identifier("mode")
    private Conf<Integer> mode = Holders.simple(0);

    /**
     * Fetches the instance from ConfigContext lazily on the first call and keeps it in the
     * volatile field for later calls.
     */
    public static ResourceCacheConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ResourceCacheConfig.class);
        }
        return instance;
    }

    /**
     * For example, with a stored 0 in cluster mode and a repository that is not shared, the result
     * is PASSIVE. A stored 2 gives ACTIVE whatever the cluster state.
     */
    public CacheMode getMode() {
        CacheMode ret = CacheMode.fromInt(mode.get());
        if (ret == CacheMode.NONE && ClusterBridge.isClusterMode() && !ResourceModuleContext.getConfig().isRepoShared()) {
            ret = CacheMode.PASSIVE;
        }
        return ret;
    }

    /**
     * Stores the ordinal (NONE 0, PASSIVE 1, ACTIVE 2), which fromInt maps back.
     */
    public void setMode(CacheMode mode) {
        this.mode.set(mode.ordinal());
    }

    @Override
    public String getName() {
        return name.get();
    }


    @Override
    public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
        final Set set = new HashSet(1);
        final CacheConfiguration.CacheEventListenerFactoryConfiguration configuration = new CacheConfiguration.CacheEventListenerFactoryConfiguration();
        configuration.setClass(EhCacheResourceEventListenerFactory.class.getName());
        configuration.setProperties("replicateAsynchronously=false, replicatePuts=true, " +
                "replicateUpdates=true, replicateUpdatesViaCopy=true, replicateRemovals=true");
        set.add(configuration);
        return (CacheConfiguration.CacheEventListenerFactoryConfiguration[]) set.toArray(new CacheConfiguration.CacheEventListenerFactoryConfiguration[0]);
    }
}
