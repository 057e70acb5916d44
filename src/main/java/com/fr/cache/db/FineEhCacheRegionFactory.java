/*
 * Supplies Hibernate second-level cache regions backed by Ehcache caches that live in a cache
 * manager owned by each factory instance. The constructor fixes a unique namespace and reads the
 * cache settings and timer intervals from a Config. start builds and registers a FineCacheManager
 * under that namespace and can launch background threads for status reports and memory recycling;
 * stop undoes each of these steps. Each build*Region call goes through getCache, which creates a
 * cache in the namespace, with the region name rewritten by a config wrapper. Regions should be
 * built after start, because start is where the SessionFactoryOptions handed to entity, natural-id
 * and collection regions are stored.
 */
package com.fr.cache.db;

import com.fr.cache.jgroups.DefaultCacheManagerConfig;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.ehcache.EhCacheFactory;
import com.fr.ehcache.cluster.peer.JGroupsCacheManagerPeerProviderFactory;
import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.config.FineCacheManagerConfig;
import com.fr.ehcache.config.GenericCacheManagerConfig;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.cache.RegionFactoryProvider;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.config.CacheConfiguration;
import com.fr.third.net.sf.ehcache.config.FactoryConfiguration;
import com.fr.third.net.sf.ehcache.config.PersistenceConfiguration;
import com.fr.third.net.sf.ehcache.statistics.StatisticsGateway;
import com.fr.third.net.sf.ehcache.util.Timestamper;
import com.fr.third.org.hibernate.boot.registry.classloading.spi.ClassLoaderService;
import com.fr.third.org.hibernate.boot.spi.SessionFactoryOptions;
import com.fr.third.org.hibernate.cache.CacheException;
import com.fr.third.org.hibernate.cache.ehcache.internal.nonstop.NonstopAccessStrategyFactory;
import com.fr.third.org.hibernate.cache.ehcache.internal.regions.EhcacheCollectionRegion;
import com.fr.third.org.hibernate.cache.ehcache.internal.regions.EhcacheEntityRegion;
import com.fr.third.org.hibernate.cache.ehcache.internal.regions.EhcacheNaturalIdRegion;
import com.fr.third.org.hibernate.cache.ehcache.internal.regions.EhcacheQueryResultsRegion;
import com.fr.third.org.hibernate.cache.ehcache.internal.regions.EhcacheTimestampsRegion;
import com.fr.third.org.hibernate.cache.ehcache.internal.strategy.EhcacheAccessStrategyFactory;
import com.fr.third.org.hibernate.cache.ehcache.internal.strategy.EhcacheAccessStrategyFactoryImpl;
import com.fr.third.org.hibernate.cache.spi.CacheDataDescription;
import com.fr.third.org.hibernate.cache.spi.CollectionRegion;
import com.fr.third.org.hibernate.cache.spi.EntityRegion;
import com.fr.third.org.hibernate.cache.spi.NaturalIdRegion;
import com.fr.third.org.hibernate.cache.spi.QueryResultsRegion;
import com.fr.third.org.hibernate.cache.spi.TimestampsRegion;
import com.fr.third.org.hibernate.cache.spi.access.AccessType;
import com.fr.third.org.hibernate.service.spi.InjectService;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class FineEhCacheRegionFactory implements RegionFactoryProvider {

    private static final long serialVersionUID = -2677522628714214339L;
    /**
     * Null before start and after stop; stop and recycleMemory both check for null, so calling
     * them in those states does nothing.
     */
    private FineCacheManager manager;
    private static final String HIBERNATE_CACHE_PREFIX = "hibernate_cache_";
    private static final String PROTOCOL_STACK_TYPE_PREFIX = "ProtocolStackType=";
    /**
     * Built as "<DB_CACHE stack name>:<tag>:<counter>", so two factories created with tag "a" get
     * suffixes 0 and 1 and never share a cache manager.
     */
    private final String NAMESPACE;
    private final FineCacheConfig CACHE_CONFIG;
    /**
     * Static, so the suffix increases across every instance in the class loader, not per tag.
     */
    private static final AtomicInteger SUFFIX_COUNT = new AtomicInteger(0);
    /**
     * Both intervals are in seconds; a value of zero or less means the matching background thread
     * is never started.
     */
    private final int REPORT_CACHE_STATUS_INTERVAL;
    private final int RECYCLE_CACHE_MEMORY_INTERVAL;
    private Thread reportThread = null;
    private Thread recycleThread = null;
    
    protected SessionFactoryOptions settings;
    /**
     * One strategy factory is shared by every region this instance builds; the Ehcache
     * implementation is wrapped in the nonstop variant.
     */
    private final EhcacheAccessStrategyFactory accessStrategyFactory
        = new NonstopAccessStrategyFactory( new EhcacheAccessStrategyFactoryImpl() );
    
    public FineEhCacheRegionFactory(String tag,
                                    Config config) {
        // getAndIncrement is atomic, so constructors running concurrently still receive distinct
        // suffixes.
        NAMESPACE = ProtocolStackType.DB_CACHE.getName() + ":" + tag + ":" + SUFFIX_COUNT.getAndIncrement();
        CACHE_CONFIG = config.getFineCacheConfig();
        REPORT_CACHE_STATUS_INTERVAL = config.getReportCacheStatusInterval();
        RECYCLE_CACHE_MEMORY_INTERVAL = config.getRecycleCacheMemoryInterval();
    }
    
    public void start(SessionFactoryOptions options, Properties properties) throws CacheException {
        settings = options;
        // The wrapper names the manager NAMESPACE and otherwise takes most settings from the
        // shared default manager config.
        manager = new FineCacheManager(new NameWrappingCacheManagerConfig(DefaultCacheManagerConfig.getInstance(),
                NAMESPACE));
        // The manager is registered under its name, NAMESPACE, which is the key stop later uses to
        // remove it.
        EhCacheFactory.addCacheManager(manager);
        if (REPORT_CACHE_STATUS_INTERVAL > 0) {
            // The report thread keeps this manager instance; after stop it stays bound to the
            // shut-down manager until the interrupt ends it.
            reportThread = new Thread(new ReportStatusRunnable(manager, REPORT_CACHE_STATUS_INTERVAL));
            reportThread.start();
        }
        if (RECYCLE_CACHE_MEMORY_INTERVAL > 0) {
            // The recycle thread holds the factory rather than the manager, so each tick reads the
            // current manager field and sees null once stop has run.
            recycleThread = new Thread(new RecycleMemoryRunnable(this, RECYCLE_CACHE_MEMORY_INTERVAL));
            recycleThread.start();
        }
    }

    public void stop() {
        // Unregistering comes before shutdown, so the factory no longer hands out this manager
        // while it is closing.
        if (manager != null) {
            EhCacheFactory.removeCacheManager(NAMESPACE);
            manager.shutdown();
            manager = null;
        }
        if (reportThread != null) {
            // The interrupt wakes the thread's sleep and its loop exits; if the thread is busy
            // reporting at that moment, the flag stays set and the next sleep throws at once.
            reportThread.interrupt();
            reportThread = null;
        }
        if (recycleThread != null) {
            recycleThread.interrupt();
            recycleThread = null;
        }
    }
    
    /**
     * Returning true enables Hibernate's minimal-puts mode, which skips a cache put when the entry
     * is already present.
     */
    public boolean isMinimalPutsEnabledByDefault() {
        return true;
    }

    /**
     * Hibernate compares these timestamps to decide whether cached data is stale, so they come
     * from Ehcache's Timestamper.
     */
    public long nextTimestamp() {
        return Timestamper.next();
    }
    
    /**
     * settings is the value stored by start, and it is null if this runs earlier.
     */
    public EntityRegion buildEntityRegion(String regionName, Properties properties,
                                          CacheDataDescription metadata) throws CacheException {
        return new EhcacheEntityRegion(accessStrategyFactory, getCache(regionName),
                settings, metadata, properties);
    }
    
    public NaturalIdRegion buildNaturalIdRegion(String regionName, Properties properties,
                                                CacheDataDescription metadata) throws CacheException {
        return new EhcacheNaturalIdRegion(accessStrategyFactory, getCache(regionName),
                settings, metadata, properties);
    }
    
    public CollectionRegion buildCollectionRegion(String regionName, Properties properties,
                                                  CacheDataDescription metadata) throws CacheException{
        return new EhcacheCollectionRegion(accessStrategyFactory, getCache(regionName),
                settings, metadata, properties);
    }
    
    /**
     * Query-result and timestamp regions receive only the cache and properties, without settings
     * or metadata.
     */
    public QueryResultsRegion buildQueryResultsRegion(String regionName, Properties properties)
            throws CacheException{
        return new EhcacheQueryResultsRegion(accessStrategyFactory, getCache(regionName),
                properties);
    }

    @InjectService
    public void setClassLoaderService(ClassLoaderService classLoaderService) {
    }
    public TimestampsRegion buildTimestampsRegion(String regionName, Properties properties)
            throws CacheException{
        return new EhcacheTimestampsRegion(accessStrategyFactory, getCache(regionName), properties);
    }

    /**
     * A cache is created, and the use is logged, on every region build. For example, region
     * "Com.Fr.User" becomes cache "hibernate_cache_com_fr_user" in this factory's namespace.
     */
    private Ehcache getCache(String regionName) throws CacheException {
        FineLoggerFactory.getLogger().info("[Cluster] Using cache: {}.", regionName);
        return EhCacheFactory.createCache(NAMESPACE, new NameWrappingFineCacheConfig(CACHE_CONFIG, regionName));
    }

    /**
     * Entities with no explicit concurrency strategy use read-write access.
     */
    public AccessType getDefaultAccessType() {
        return AccessType.READ_WRITE;
    }
    
    /**
     * Per-factory settings: the template config copied into each region cache, plus the two thread
     * intervals in seconds.
     */
    public interface Config {
        FineCacheConfig getFineCacheConfig();
        int getReportCacheStatusInterval();
        int getRecycleCacheMemoryInterval();
    }
    
    /**
     * Supplies the manager's name and its cluster peer provider, and takes its storage limits from
     * the DB cache defaults instead of the wrapped config.
     */
    private static class NameWrappingCacheManagerConfig extends GenericCacheManagerConfig {
        private final FineCacheManagerConfig CACHE_MANAGER_CONFIG;
        private final String NAME;
        
        public NameWrappingCacheManagerConfig(FineCacheManagerConfig cacheManagerConfig, String name) {
            CACHE_MANAGER_CONFIG = cacheManagerConfig;
            NAME = name;
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public String getDiskStore() {
            // Read from the DefaultDBCacheConfig singleton on every call, so this value and the
            // two limits below ignore CACHE_MANAGER_CONFIG.
            return DefaultDBCacheConfig.getInstance().getDiskStorePath();
        }

        @Override
        public String getMaxBytesLocalHeap() {
            return DefaultDBCacheConfig.getInstance().getMaxBytesLocalHeap();
        }

        @Override
        public String getMaxBytesLocalDisk() {
            return DefaultDBCacheConfig.getInstance().getMaxBytesLocalDisk();
        }
        
        @Override
        public FineCacheConfig getDefaultCacheConfig() {
            return CACHE_MANAGER_CONFIG.getDefaultCacheConfig();
        }

        @Override
        public FactoryConfiguration getCacheManagerPeerProviderFactory() {
            // Cluster mode is checked each time this is called; outside cluster mode no peer
            // provider is configured, so caches are not replicated.
            if (ClusterBridge.isClusterMode()) {
                FactoryConfiguration factoryConfiguration = new FactoryConfiguration();
                factoryConfiguration.setClass(JGroupsCacheManagerPeerProviderFactory.class.getName());
                // Uses the enum constant's name(), giving "ProtocolStackType=DB_CACHE", whereas
                // NAMESPACE uses getName().
                factoryConfiguration.setProperties(
                        PROTOCOL_STACK_TYPE_PREFIX + ProtocolStackType.DB_CACHE.name());
                return factoryConfiguration;
            }
            return null;
        }
        
        @Override
        public FactoryConfiguration getCacheManagerPeerListenerFactory() {
            return CACHE_MANAGER_CONFIG.getCacheManagerPeerListenerFactory();
        }
        
        @Override
        public FactoryConfiguration getCacheManagerEventListenerFactory() {
            return CACHE_MANAGER_CONFIG.getCacheManagerEventListenerFactory();
        }
    }
    
    /**
     * Changes only the cache name; every other setting except the class loader is delegated to the
     * shared template config.
     */
    private static class NameWrappingFineCacheConfig implements FineCacheConfig {
        private final FineCacheConfig CACHE_CONFIG;
        private final String NAME;
        
        public NameWrappingFineCacheConfig(FineCacheConfig cacheConfig, String regionName) {
            CACHE_CONFIG = cacheConfig;
            // The name is computed once here, so getName returns the same string on every call.
            NAME = beautifyName(regionName);
        }
        
        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public boolean isEternal() {
            return CACHE_CONFIG.isEternal();
        }

        @Override
        public int getTimeToIdleSecond() {
            return CACHE_CONFIG.getTimeToIdleSecond();
        }

        @Override
        public int getTimeToLiveSecond() {
            return CACHE_CONFIG.getTimeToLiveSecond();
        }

        @Override
        public String getMemoryStoreEvictionPolicy() {
            return CACHE_CONFIG.getMemoryStoreEvictionPolicy();
        }

        @Override
        public long getDiskExpiryThreadIntervalSeconds() {
            return CACHE_CONFIG.getDiskExpiryThreadIntervalSeconds();
        }

        @Override
        public ClassLoader getClassLoader() {
            // Unlike the other getters, this does not delegate; it always reports no class loader.
            return null;
        }

        @Override
        public PersistenceConfiguration getPersistenceConfiguration() {
            return CACHE_CONFIG.getPersistenceConfiguration();
        }

        @Override
        public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
            return CACHE_CONFIG.getCacheEventListenerFactoryConfigurations();
        }

        @Override
        public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
            return CACHE_CONFIG.getBootstrapCacheLoaderFactoryConfiguration();
        }
            
        // Region names become lower-case cache names with dots replaced by underscores
        private String beautifyName(String name) {
            // The prefix keeps Hibernate caches apart from other cache names, e.g. "a.B" becomes
            // "hibernate_cache_a_b".
            return HIBERNATE_CACHE_PREFIX
                    + name.toLowerCase().replaceAll("\\.", "_");
        }
    }
    
    /**
     * Calls the factory's recycleMemory every INTERVAL_SECOND seconds until the thread is
     * interrupted.
     */
    private static class RecycleMemoryRunnable implements Runnable {
        private final FineEhCacheRegionFactory FACTORY;
        private final int INTERVAL_SECOND;
        
        public RecycleMemoryRunnable(FineEhCacheRegionFactory factory, int intervalSecond) {
            FACTORY = factory;
            INTERVAL_SECOND = intervalSecond;
        }

        @Override
        public void run() {
            // noinspection InfiniteLoopStatement
            while (true) {
                try {
                    // The first recycle happens one full interval after start, not immediately.
                    Thread.sleep(1000 * INTERVAL_SECOND);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before breaking out, so the thread ends with
                    // its interrupted status still visible.
                    Thread.currentThread().interrupt();
                    break;
                }
                // Runs whatever the log level is; only the message below depends on debug being
                // enabled.
                FACTORY.recycleMemory();
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] Recycled cache memory.");
                }
            }
        }
    }
    
    /**
     * Logs per-cache hit, miss and size statistics every INTERVAL_SECOND seconds until the thread
     * is interrupted.
     */
    private static class ReportStatusRunnable implements Runnable {
        private final FineCacheManager MANAGER;
        private final int INTERVAL_SECOND;

        public ReportStatusRunnable(FineCacheManager manager, int intervalSecond) {
            MANAGER = manager;
            INTERVAL_SECOND = intervalSecond;
        }

        @Override
        public void run() {
            // noinspection InfiniteLoopStatement
            while (true) {
                try {
                    Thread.sleep(1000 * INTERVAL_SECOND);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                // The first report comes one interval after the thread starts.
                this.reportStatus();             
            }
        }
        

        /**
         * The cache names and their statistics are fetched on every tick, even when debug logging
         * is off and nothing is printed.
         */
        private void reportStatus() {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug(">>>>>>>>>>>>>>>>>>>>>>[Cluster] Ehcache status report >>>>>>>>>>>>>>>>>>>");
                FineLoggerFactory.getLogger().debug("Cache manager: {}", MANAGER.getName());
            }
            for (String name : MANAGER.getCacheNames()) {
                StatisticsGateway statistics = MANAGER.getCache(name).getStatistics();
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger()
                            .debug("Cache {} -> {} hint, {} miss ({} expired, {} not found), {} size.",
                                    name, statistics.cacheHitCount(), statistics.cacheMissCount(),
                                    statistics.cacheMissExpiredCount(), statistics.cacheMissNotFoundCount(),
                                    statistics.getSize());
                }
            }
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<[Cluster]<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }
    }
    
    @Override
    public void recycleMemory() {
        if (manager != null) {
            for (String name : manager.getCacheNames()) {
                manager.getCache(name).evictExpiredElements();
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] Recycle Ehcache memory by name {}.", name);
                }
            }
        }
    }

}
