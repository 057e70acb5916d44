package com.fr.io.config;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Repository 配置管理接口
 */
public interface RepositoryConfigManagerProvider<T extends RepositoryConfig> extends Serializable {


    /**
     * 根据 RepositoryConfig identity 获取配置
     * @param identity
     * @return
     */
    T getConfig(String identity);


    /**
     * 添加配置
     * @param identity
     * @param config
     */
    void addConfig(String identity, T config);


    /**
     * 删除配置
     * @param identity
     */
    void removeConfig(String identity);


    /**
     * 获取所有 Repository Config
     * @return
     */
    Iterator<T> getAllConfigs();
}
