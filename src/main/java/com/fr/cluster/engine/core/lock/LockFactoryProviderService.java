/*
 * Process-wide singleton that hands out lock factories from a replaceable provider, falling back
 * to the JGroups provider when none was set.
 */
package com.fr.cluster.engine.core.lock;

import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.cluster.lock.ClusterLockFactoryProvider;

public class LockFactoryProviderService {
    private static final LockFactoryProviderService INSTANCE = new LockFactoryProviderService();

    private volatile ClusterLockFactoryProvider provider;

    private LockFactoryProviderService() {
    }

    public static LockFactoryProviderService getInstance() {
        return INSTANCE;
    }

    public ClusterLockFactory createFactory() {
        return getProvider().createFactory();
    }

    public ClusterLockFactoryProvider getProvider() {
        // Double-checked lazy initialisation. The volatile field makes the published provider
        // visible to other threads, and the lock stops two callers from each creating a default.
        if (provider == null) {
            synchronized (this) {
                if (provider == null) {
                    provider = new JGroupLockFactoryProvider();
                }
            }
        }
        return provider;
    }

    public void setProvider(ClusterLockFactoryProvider provider) {
        this.provider = provider;
    }


}
