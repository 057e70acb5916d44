/*
 * Module activator. On start it installs a FineCacheManager built from DefaultCacheManagerConfig
 * as the EhCache default, and on stop it disposes the factory.
 */
package com.fr.cache.jgroups;

import com.fr.ehcache.EhCacheFactory;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.module.Activator;

/**
 * 强制使用jgroups集群报文的缓存
 */
public class JGroupsClusterCacheActivator extends Activator {

    @Override
    public void start() {
        EhCacheFactory.setDefaultManager(new FineCacheManager(DefaultCacheManagerConfig.getInstance()));
    }

    @Override
    public void stop() {
        EhCacheFactory.dispose();
    }
}
