/*
 * Singleton repository factory registered under the name "EhCache". Each produce call wraps the
 * repository current in ResourceModuleContext in an EhCacheRepository that uses the shared cache
 * from SyncModuleContext. When the configured cache mode is ACTIVE, that repository is wrapped
 * again in an RTORepository. The mode is re-read on every produce call, and originClass is not
 * used.
 */
package com.fr.io.cache.repository;

import com.fr.io.SyncModuleContext;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.cache.repository.rto.RTORepository;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;

public class EhCacheRepositoryFactory extends SimpleRepositoryFactory {

    private static final long serialVersionUID = 4599058873426394444L;

    public static EhCacheRepositoryFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EhCacheRepositoryFactory() {
        super("EhCache");
    }

    @Override
    public ResourceRepository produce(String identity, String originClass) {
        // The sub repository is whatever is current at call time, so repositories produced at
        // different times may wrap different backends.
        BaseResourceRepository repository = new EhCacheRepository(identity, ResourceModuleContext.getCurrentRepo(), SyncModuleContext.getCacheContext().getCache());
        if (active()) {
            // The cast cannot fail because the variable was just assigned an EhCacheRepository.
            repository = new RTORepository(identity, (EhCacheRepository) repository);
        }
        return repository;
    }

    private boolean active() {
        return ResourceCacheConfig.getInstance().getMode() == CacheMode.ACTIVE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final EhCacheRepositoryFactory INSTANCE = new EhCacheRepositoryFactory();
    }
}
