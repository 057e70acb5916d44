package com.fr.io.context;

import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.lock.LockFactory;

/**
 * Repository 相关的上下文获取
 */
public interface RepositoryContextProvider {

    /**
     * 工厂加载资源提供者
     * @return
     */
    FactoryLoaderProvider getFactoryLoader();


    /**
     * RepositoryConfig 相关上下文
     * @return
     */
    ResourceModuleConfigProvider getConfig();


    /**
     * Repository 管理上下文
     * @return
     */
    RepositoryManagerProvider getManager();


    /**
     * Repository 安装上下文
     * @return
     */
    RepositoryInstallerProvider getInstaller();


    /**
     * Resource 锁相关上下文
     * @return
     */
    LockFactory getLockFactory();
}
