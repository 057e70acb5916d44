/*
 * Builds an ehcache region factory for a named database cache region whose settings come from
 * DefaultDBCacheConfig. create stores the name, and each getRegionFactory call returns a new
 * FineEhCacheRegionFactory paired with a new FineEhCacheConfig. The config's getters query
 * DefaultDBCacheConfig on every call, so the first one triggers loading of the properties file. In
 * cluster mode, the cache gets a JGroups replicator listener that replicates puts, updates and
 * removals synchronously.
 */
package com.fr.cache.db;

import com.fr.cluster.ClusterBridge;
import com.fr.ehcache.cluster.peer.JGroupsCacheReplicatorFactory;
import com.fr.ehcache.config.FineCacheConfig;
import com.fr.stable.db.cache.DBCacheRegionProvider;
import com.fr.stable.db.cache.RegionFactoryProvider;
import com.fr.third.net.sf.ehcache.config.CacheConfiguration;
import com.fr.third.net.sf.ehcache.config.PersistenceConfiguration;

public class DefaultDBCacheRegion implements DBCacheRegionProvider {

    private String name;

    /**
     * The name is passed unchanged to each region factory built later.
     */
    public static DefaultDBCacheRegion create(String name) {
        DefaultDBCacheRegion region = new DefaultDBCacheRegion();
        region.name = name;
        return region;
    }

    private DefaultDBCacheRegion() {
    }

    @Override
    public RegionFactoryProvider getRegionFactory() {
        // Creates a new factory and config on every call; nothing is kept between calls.
        return new FineEhCacheRegionFactory(name, new FineEhCacheConfig());
    }

    protected static class FineEhCacheConfig implements FineEhCacheRegionFactory.Config {
        @Override
        public FineCacheConfig getFineCacheConfig() {
            return fineCacheConfig;
        }

        @Override
        public int getReportCacheStatusInterval() {
            return DefaultDBCacheConfig.getInstance().getReportCacheStatusInterval();
        }

        @Override
        public int getRecycleCacheMemoryInterval() {
            return DefaultDBCacheConfig.getInstance().getRecycleCacheMemoryInterval();
        }

        /**
         * Built per FineEhCacheConfig instance. Its name is fixed and does not follow the region
         * name given to create.
         */
        private final FineCacheConfig fineCacheConfig = new FineCacheConfig() {

            @Override
            public String getName() {
                return "DefaultDBCacheRegion";
            }

            @Override
            public boolean isEternal() {
                return DefaultDBCacheConfig.getInstance().isEternal();
            }

            @Override
            public int getTimeToIdleSecond() {
                return DefaultDBCacheConfig.getInstance().getTimeToIdleSecond();
            }

            @Override
            public int getTimeToLiveSecond() {
                return DefaultDBCacheConfig.getInstance().getTimeToLiveSecond();
            }

            @Override
            public String getMemoryStoreEvictionPolicy() {
                return DefaultDBCacheConfig.getInstance().getMemoryStoreEvictionPolicy();
            }

            @Override
            public long getDiskExpiryThreadIntervalSeconds() {
                return DefaultDBCacheConfig.getInstance().getDiskExpiryThreadIntervalSeconds();
            }

            @Override
            public ClassLoader getClassLoader() {
                return null;
            }

            @Override
            public PersistenceConfiguration getPersistenceConfiguration() {
                // The strategy string comes straight from the properties file and defaults to
                // NONE; synchronous writes default to false.
                PersistenceConfiguration persistenceConfiguration = new PersistenceConfiguration();
                persistenceConfiguration.setStrategy(DefaultDBCacheConfig.getInstance().getPersistenceType());
                persistenceConfiguration.setSynchronousWrites(DefaultDBCacheConfig.getInstance().isPersistenceSynchronousWrites());
                return persistenceConfiguration;
            }


            @Override
            public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
                return null;
            }

            @Override
            public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
                // Checked on every call, so the listeners reflect cluster mode at the moment
                // ehcache asks for them.
                if (ClusterBridge.isClusterMode()) {
                    CacheConfiguration.CacheEventListenerFactoryConfiguration config = new CacheConfiguration.CacheEventListenerFactoryConfiguration();
                    config.setClass(JGroupsCacheReplicatorFactory.class.getName());
                    // Replication is synchronous, and updates are sent as copies of the element
                    // rather than as invalidations.
                    config.setProperties("replicateAsynchronously=false, "
                            + "replicatePuts=true, "
                            + "replicateUpdates=true, "
                            + "replicateUpdatesViaCopy=true, "
                            + "replicateRemovals=true");
                    return new CacheConfiguration.CacheEventListenerFactoryConfiguration[]{config};
                }
                // Outside cluster mode the result is an empty array, not null, so the cache gets
                // no listeners.
                return new CacheConfiguration.CacheEventListenerFactoryConfiguration[]{};
            }
        };
    }
}
