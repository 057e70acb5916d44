/*
 * Factory contract that creates repositories of one identity. It also exposes the config manager,
 * profile class and config class the factory uses, and validates configs.
 */
package com.fr.io.base.provider;

import com.fr.common.annotations.Open;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.config.RepositoryConfigManagerProvider;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;

import java.io.Serializable;

/**
 * 仓库工厂接口
 */
@Open
public interface RepositoryFactoryProvider<T extends RepositoryConfig> extends Serializable {
    /**
     * 获取工厂生成的仓库类型
     *
     * @return 生产的仓库类型
     */
    String getIdentity();

    /**
     * 获取类工厂下的仓库配置类管理器，仓库无需配置文件时，可以不继承。
     *
     * @return 仓库配置类管理器
     */
    RepositoryConfigManagerProvider<T> getConfigManager();

    /**
     * 获取仓库配置初始化内容类
     *
     * @return 仓库配置初始化内容类
     */
    Class<? extends RepositoryProfile<T>> getProfileClass();

    /**
     * 获取仓库配置加载类
     *
     * @return 仓库配置加载类
     */
    Class<T> getConfigClass();

    /**
     * @param config 仓库配置
     * @return 仓库配置是否合法
     */
    boolean verifyConfig(T config);

    /**
     * 根据仓库名和路径获取仓库
     *
     * @return 仓库
     */
    ResourceRepository produce(String repoName, String path, T config);

    /**
     * Builds a repository from name and path alone. Config-based factories resolve the config by
     * repository name themselves, while simple factories ignore config entirely.
     */
    ResourceRepository produce(String repoName, String path);
}
