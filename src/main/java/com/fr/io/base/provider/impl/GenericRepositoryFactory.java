/*
 * Holds the identity string given at construction and returns it from getIdentity. Subclasses
 * supply the remaining factory methods.
 */
package com.fr.io.base.provider.impl;

import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.config.RepositoryConfig;

/**
 * 基础仓库工厂
 */
abstract class GenericRepositoryFactory<T extends RepositoryConfig> implements RepositoryFactoryProvider<T> {
    private String identity;

    GenericRepositoryFactory(String identity) {
        this.identity = identity;
    }

    @Override
    public String getIdentity() {
        return identity;
    }
}
