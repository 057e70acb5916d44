/*
 * Holds one process-wide CacheProvider. getCacheProvider returns null until registerCacheProvider
 * is called, and each registration replaces the previous provider.
 */
package com.fr.general;

import com.fr.cache.CacheProvider;

/**
 * A manager factory
 */
public class ManagerFactory {

    private static CacheProvider cacheProvider;

    public static void registerCacheProvider(CacheProvider cacheProvider) {
        ManagerFactory.cacheProvider = cacheProvider;
    }

    public static CacheProvider getCacheProvider() {
        return cacheProvider;
    }
}
