/*
 * Supplies the general-cache settings for a cache manager, and the result depends on whether the
 * server runs in cluster mode. Both the cache name and the peer provider factory change with that
 * mode. In cluster mode the peer provider is the JGroups factory, set up with the GENERAL_CACHE
 * protocol stack and DefaultBootstrapManager. Standalone runs get no peer provider.
 */
package com.fr.cache.jgroups;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.config.ConfigContext;
import com.fr.ehcache.cluster.bootstrap.DefaultBootstrapManager;
import com.fr.ehcache.cluster.peer.JGroupsCacheManagerPeerProviderFactory;
import com.fr.ehcache.config.FineCacheManagerConfig;
import com.fr.ehcache.config.GenericCacheManagerConfig;
import com.fr.third.net.sf.ehcache.config.FactoryConfiguration;

public class DefaultCacheManagerConfig extends GenericCacheManagerConfig {

    private static final String PROTOCOL_STACK_TYPE_PREFIX  = "ProtocolStackType=";
    private static final String BOOTSTRAP_MANAGER_PROVIDE_PREFIX = "BootstrapManagerProvider=";
    private static final String PROPERTIES_SEPARATOR = "::";

    private static volatile FineCacheManagerConfig instance;

    /**
     * 获取配置实例
     *
     */
    public static FineCacheManagerConfig getInstance() {
        // Fetched from ConfigContext on first use and kept in the volatile field for later calls.
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(DefaultCacheManagerConfig.class);
        }
        return instance;
    }

    @Override
    public String getName() {
        // 单机模式取ProtocolStackType.GENERAL_CACHE.name()作为name，
        // 集群模式取ProtocolStackType.GENERAL_CACHE.getName()作为name
        if (ClusterBridge.isClusterMode()) {
            return ProtocolStackType.GENERAL_CACHE.getName();
        }
        return ProtocolStackType.GENERAL_CACHE.name();
    }

    @Override
    public FactoryConfiguration getCacheManagerPeerProviderFactory() {
        if(ClusterBridge.isClusterMode()) {
            FactoryConfiguration factoryConfiguration = new FactoryConfiguration();
            factoryConfiguration.setClass(JGroupsCacheManagerPeerProviderFactory.class.getName());
            // Builds "ProtocolStackType=GENERAL_CACHE::BootstrapManagerProvider=" followed by the
            // DefaultBootstrapManager class name. The separator set below must match the "::" used
            // here so the two properties are split apart.
            String config = PROTOCOL_STACK_TYPE_PREFIX + ProtocolStackType.GENERAL_CACHE.name() + PROPERTIES_SEPARATOR
                    + BOOTSTRAP_MANAGER_PROVIDE_PREFIX + DefaultBootstrapManager.class.getName();
            factoryConfiguration.setProperties(config);
            factoryConfiguration.setPropertySeparator(PROPERTIES_SEPARATOR);
            return factoryConfiguration;
        }
        // A null factory leaves standalone runs without any peer provider.
        return null;
    }
}
