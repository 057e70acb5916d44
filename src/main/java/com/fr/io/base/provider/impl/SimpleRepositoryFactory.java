/*
 * Base for factories whose repositories need no config. Every config is accepted, and the config
 * manager, profile class and config class are all null. The three-argument produce ignores its
 * config and routes to the two-argument produce that subclasses implement. These methods are
 * final, so subclasses cannot reintroduce config handling.
 */
package com.fr.io.base.provider.impl;

import com.fr.common.annotations.Open;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.config.RepositoryConfigManagerProvider;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;

/**
 * 无配置的仓库所使用的工厂
 */
@Open
public abstract class SimpleRepositoryFactory extends GenericRepositoryFactory {
    public SimpleRepositoryFactory(String identity) {
        super(identity);
    }

    @Override
    public final boolean verifyConfig(RepositoryConfig config) {
        return true;
    }

    @Override
    public final RepositoryConfigManagerProvider getConfigManager() {
        return null;
    }

    @Override
    public final ResourceRepository produce(String repoName, String path, RepositoryConfig config) {
        return produce(repoName, path);
    }

    @Override
    public final Class<? extends RepositoryProfile> getProfileClass() {
        return null;
    }

    @Override
    public final Class getConfigClass() {
        return null;
    }
}
