/*
 * Builds the resource cache as a layer that relies on ArchLayer. construct creates and registers a
 * cache manager and the resource cache, wraps them in a CacheContext together with the current
 * repository, and installs an EhCache repository profile under a derived name. activate masks that
 * repository by name, passive reverses this and clears the name, and destruct shuts the manager
 * down. activate, passive and destruct all use state that construct sets, so construct must run
 * first.
 */
package com.fr.io.cache;

import com.fr.ehcache.EhCacheFactory;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.io.arch.ArchLayer;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.layer.RelyComponentLayer;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.cache.config.ResourceCacheManagerConfig;
import com.fr.io.cache.repository.EhCacheRepositoryFactory;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;

public class CacheLayer extends RelyComponentLayer<ArchLayer, CacheContext> {
    private static final String CACHE_SUFFIX = "_CACHE";
    private static final String RTO_SUFFIX = "_RTO";
    private CacheContext cacheContext;
    private String cacheRepoName;

    static {
        ResourceModuleContext.getFactoryLoader().add(EhCacheRepositoryFactory.getInstance());
    }

    public CacheLayer(ArchLayer layer) {
        super(layer);
    }

    @Override
    public CacheContext entrance() {
        return cacheContext;
    }

    @Override
    public void activate() {
        try {
            ResourceModuleContext.getManager().mask(cacheRepoName);
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void passive() {
        try {
            // The name is cleared only if passive succeeds; on failure the error is logged and the
            // name is kept.
            passive(cacheRepoName);
            cacheRepoName = null;
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void construct() throws Exception {
        FineCacheManager cacheManager = new FineCacheManager(ResourceCacheManagerConfig.getInstance());
        EhCacheFactory.addCacheManager(cacheManager);
        EhCacheFactory.createCache(cacheManager.getName(), ResourceCacheConfig.getInstance());

        ResourceRepository currentRepo = ResourceModuleContext.getCurrentRepo();
        cacheContext = new CacheContext(getRelyLayer().entrance().getArchitecture(), cacheManager, currentRepo);

        // For a repository named "default", ACTIVE mode gives "default_RTO", and PASSIVE or NONE
        // gives "default_CACHE".
        cacheRepoName = currentRepo.getRepoName() + (getCacheMode() == CacheMode.ACTIVE ? RTO_SUFFIX : CACHE_SUFFIX);
        RepositoryProfile profile = ProfileFactory.create("EhCache", cacheRepoName, currentRepo.getWorkRoot());

        ResourceModuleContext.getInstaller().install(profile);
    }

    @Override
    public void destruct() throws Exception {
        // The manager is shut down before the context is dropped, because the manager is only
        // reachable through cacheContext.
        destroyCacheManager();
        cacheContext = null;
    }

    /**
     * Relies on cacheContext set by construct and skips the shutdown when the context holds no
     * manager.
     */
    private void destroyCacheManager() {
        FineCacheManager cacheManager = cacheContext.getCacheManager();
        if (cacheManager != null) {
            cacheManager.shutdown();
        }
    }

    public CacheMode getCacheMode() {
        return ResourceCacheConfig.getInstance().getMode();
    }
}
