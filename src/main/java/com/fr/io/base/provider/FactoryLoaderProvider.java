package com.fr.io.base.provider;

import com.fr.io.config.RepositoryConfig;

/**
 * 工厂加载接口
 */
public interface FactoryLoaderProvider {
    /**
     * 添加一个仓库工厂
     *
     * @param factory 仓库工厂
     */
    <T extends RepositoryConfig> void add(RepositoryFactoryProvider<T> factory);

    /**
     * 移除一个仓库工厂
     *
     * @param factoryType 生产的仓库类型
     */
    void remove(String factoryType);

    /**
     * 根据仓库类型获取工厂
     *
     * @param factoryType 生产的仓库类型
     */
    <T extends RepositoryConfig> RepositoryFactoryProvider<T> get(String factoryType);
}
