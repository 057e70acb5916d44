/*
 * Factory base for repositories that need a config. Configs are kept per repository name in one
 * map and exposed through a config manager view. The two-argument produce looks up the config
 * there before delegating to the three-argument produce.
 */
package com.fr.io.base.provider.impl;

import com.fr.io.config.RepositoryConfig;
import com.fr.io.config.RepositoryConfigManagerProvider;
import com.fr.io.repository.ResourceRepository;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 有配置文件的仓库所使用的工厂
 */
public abstract class ConfigRepositoryFactory<T extends RepositoryConfig> extends GenericRepositoryFactory<T> {
    /**
     * Being a ConcurrentHashMap, it rejects null repository names and null configs.
     */
    private final Map<String, T> configMap = new ConcurrentHashMap<String, T>();

    public ConfigRepositoryFactory(String identity) {
        super(identity);
    }

    @Override
    public RepositoryConfigManagerProvider<T> getConfigManager() {
        // A new view object is created on each call, but every view reads and writes the same
        // configMap.
        return new RepositoryConfigManagerProvider<T>() {

            @Override
            public T getConfig(String repoName) {
                return configMap.get(repoName);
            }

            @Override
            public void addConfig(String repoName, T config) {
                configMap.put(repoName, config);
            }

            @Override
            public void removeConfig(String repoName) {
                configMap.remove(repoName);
            }

            @Override
            public Iterator<T> getAllConfigs() {
                return configMap.values().iterator();
            }
        };
    }

    @Override
    public ResourceRepository produce(String repoName, String path) {
        // For example, after addConfig("a", cfg), produce("a", p) calls produce("a", p, cfg),
        // while a name with no stored config throws instead.
        RepositoryConfig config = getConfigManager().getConfig(repoName);
        if (config != null) {
            return produce(repoName, path, (T) config);
        }
        throw new NullPointerException("Repository of " + getIdentity() + " require config");
    }
}
