/*
 * Keeps a process-wide registry of cache managers, keyed by each manager's own name, plus one
 * default manager, and builds caches into them. Callers register managers first (setDefaultManager
 * also registers its argument), then create caches either by manager name or through the default.
 * FineCacheConfig values are copied into an ehcache CacheConfiguration by createCacheConfiguration
 * before a Cache is built from it. dispose shuts down every registered manager and empties the
 * registry, but leaves the default reference as it was.
 */
package com.fr.ehcache;

import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.third.net.sf.ehcache.Cache;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.config.CacheConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 静态工具方法,Cache添加删除。
 */
public class EhCacheFactory {

    /**
     * Shared across threads through the concurrent map; adding a manager under a name already
     * present replaces the earlier entry.
     */
    private static Map<String, FineCacheManager> cacheManagers = new ConcurrentHashMap<String, FineCacheManager>();
    /**
     * Held apart from the map, so the overloads that take no manager name work only after this has
     * been set.
     */
    private static FineCacheManager defaultManager;

    /**
     * 获取已加入的CacheManager类，如果为名字没加入则会返回null
     *
     * @param managerName manager名
     * @return 管理器
     */
    public static FineCacheManager getCacheManager(String managerName) {
        return cacheManagers.get(managerName);
    }

    public static void addCacheManager(FineCacheManager manager) {
        // The key comes from the manager itself, and ConcurrentHashMap rejects null keys, so a
        // manager whose name is null cannot be registered.
        cacheManagers.put(manager.getName(), manager);
    }

    public static void removeCacheManager(String managerName) {
        cacheManagers.remove(managerName);
    }

    public static void dispose() {
        for (FineCacheManager manager : cacheManagers.values()) {
            // Each manager is shut down before the map is cleared, since afterwards the registry
            // no longer reaches it.
            manager.shutdown();
        }
        cacheManagers.clear();
    }

    public static FineCacheManager getDefaultManager() {
        return defaultManager;
    }

    public static void setDefaultManager(FineCacheManager defaultManager) {
        EhCacheFactory.defaultManager = defaultManager;
        // Registering the default here makes it findable by name, which the default-manager
        // createCache overloads need because they look it up again through getName.
        addCacheManager(defaultManager);
    }

    /**
     * 通过FineCacheConfig创建Cache并注册到默认CacheManager
     */
    public static Ehcache createCache(FineCacheConfig config) {
        if (defaultManager != null) {
            // Delegates by name, so if the default was later taken out with removeCacheManager,
            // the named overload finds nothing and throws.
            return createCache(defaultManager.getName(), config);
        }
        throw new RuntimeException("NO Default FineCacheManager set!");
    }

    /**
     * 通过FineCacheConfig创建Cache并注册到指定CacheManager,同名Cache会被替换
     */
    public static Ehcache createCache(String managerName, FineCacheConfig config) {
        FineCacheManager cacheManager = getCacheManager(managerName);
        if (cacheManager != null) {
            CacheConfiguration configuration = createCacheConfiguration(config);
            Cache cache = new Cache(configuration);
            // A cache with the same name is removed before the new one is added, so creating a
            // cache named "report" twice leaves only the second Cache registered.
            if (cacheManager.getCache(configuration.getName()) != null) {
                cacheManager.removeCache(configuration.getName());
            }
            cacheManager.addCache(cache);
            return cache;
        }
        throw new NullPointerException("FineCacheManager" + managerName + " not exist");
    }

    /**
     * 通过CacheConfiguration创建Cache并注册到默认CacheManager
     */
    private static Ehcache createCache(CacheConfiguration configuration) {
        if (defaultManager != null) {
            return createCache(defaultManager.getName(), configuration);
        }
        throw new RuntimeException("NO Default FineCacheManager set!");
    }

    private static Ehcache createCache(String managerName, CacheConfiguration configuration) {
        FineCacheManager cacheManager = getCacheManager(managerName);
        if (cacheManager != null) {
            Cache cache = new Cache(configuration);
            // Unlike the FineCacheConfig overload, an existing cache of that name is not replaced;
            // creation fails with an exception instead.
            if (cacheManager.getCache(configuration.getName()) != null) {
                throw new RuntimeException("A cache named " + configuration.getName() + " is exist!");
            }
            cacheManager.addCache(cache);
            return cache;
        }
        throw new NullPointerException("FineCacheManager" + managerName + " not exist");
    }

    public static void removeCache(String cacheName) {
        getDefaultManager().removeCache(cacheName);
    }

    public static void removeCache(String managerName, String cacheName) {
        FineCacheManager cacheManager = getCacheManager(managerName);
        if (cacheManager != null) {
            cacheManager.removeCache(cacheName);
            return;
        }
        throw new RuntimeException("No CacheManager specified or specified CacheManager doesn't exists!");
    }

    /**
     * Builds a fresh configuration on each call; the class loader is copied only when non-null, so
     * otherwise the ehcache default is kept.
     */
    public static CacheConfiguration createCacheConfiguration(FineCacheConfig config) {
        CacheConfiguration configuration = new CacheConfiguration();

        if (config.getClassLoader() != null) {
            configuration.setClassLoader(config.getClassLoader());
        }
        configuration.setName(config.getName());
        configuration.setEternal(config.isEternal());
        configuration.setMemoryStoreEvictionPolicy(config.getMemoryStoreEvictionPolicy());
        configuration.setDiskExpiryThreadIntervalSeconds(config.getDiskExpiryThreadIntervalSeconds());
        configuration.persistence(config.getPersistenceConfiguration());
        configuration.setTimeToIdleSeconds(config.getTimeToIdleSecond());
        configuration.setTimeToLiveSeconds(config.getTimeToLiveSecond());

        configuration.addBootstrapCacheLoaderFactory(config.getBootstrapCacheLoaderFactoryConfiguration());
        CacheConfiguration.CacheEventListenerFactoryConfiguration[] cacheEventListenerFactoryConfigurations = config.getCacheEventListenerFactoryConfigurations();
        // Listener factories are added in array order, and the config must supply a non-null array
        // or this loop throws.
        for (CacheConfiguration.CacheEventListenerFactoryConfiguration configuration2 : cacheEventListenerFactoryConfigurations) {
            configuration.addCacheEventListenerFactory(configuration2);
        }
        return configuration;
    }


}
