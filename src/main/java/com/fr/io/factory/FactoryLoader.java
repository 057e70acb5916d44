/*
 * Registry mapping a factory identity to its RepositoryFactoryProvider, shared through a static
 * singleton, with a ConcurrentHashMap so lookups can run alongside registration. add also
 * registers the factory's profile and config classes with ProfileFactory, and remove undoes both.
 */
package com.fr.io.factory;

import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.info.ProfileFactory;
import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责通过标识寻找 RepositoryFactory
 * 仓库配置对象和仓库内容对象都为运行时注册
 */
public class FactoryLoader implements FactoryLoaderProvider {

    private static final FactoryLoaderProvider INSTANCE = new FactoryLoader();

    public static FactoryLoaderProvider getInstance() {
        return INSTANCE;
    }

    private final Map<String, RepositoryFactoryProvider> factoryMap;

    public FactoryLoader () {
        this.factoryMap = new ConcurrentHashMap<String, RepositoryFactoryProvider>(8);
    }

    @Override
    public <T extends RepositoryConfig> void add(RepositoryFactoryProvider<T> factory) {
        // A second factory with the same identity replaces the first; a null identity throws
        // NullPointerException, since ConcurrentHashMap rejects null keys.
        this.factoryMap.put(factory.getIdentity(), factory);
        // The classes are registered only when both are supplied.
        if (factory.getProfileClass() != null && factory.getConfigClass() != null) {
            ProfileFactory.register(factory.getIdentity(), factory.getProfileClass(), factory.getConfigClass());
        }
        FineLoggerFactory.getLogger().info("[Resource] Repository factory: {} is added!", factory.getIdentity());
    }

    @Override
    public void remove(String identity) {
        if (this.factoryMap.remove(identity) != null) {
            FineLoggerFactory.getLogger().info("[Resource] Repository factory: {} is removed!", identity);
        }
        // Runs even when no factory was mapped, so profile registrations are cleared regardless.
        ProfileFactory.unregister(identity);
    }

    @Override
    public <T extends RepositoryConfig> RepositoryFactoryProvider<T> get(String identity) {
        // Returns null for an identity that was never added or has been removed.
        return this.factoryMap.get(identity);
    }

}
