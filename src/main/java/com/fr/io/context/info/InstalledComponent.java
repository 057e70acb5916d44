/*
 * Pairs a repository factory with a repository name and work root, and turns them into a live
 * ResourceRepository. offer asks the factory's config manager for the config stored under the
 * name. If there is none, it builds the repository plainly. Otherwise it verifies the config,
 * retrying a few times, and builds with it or throws. apply hands only the name and a policy to
 * ResourceModuleContext.
 */
package com.fr.io.context.info;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;

import java.io.Serializable;

/**
 * 安装的组件对象
 *
 */
public class InstalledComponent<T extends RepositoryConfig> implements Serializable {

    private RepositoryFactoryProvider<T> factory;

    private String repoName;

    private String workRoot;

    /**
     * Defaults to false; only the four-argument constructor can set it.
     */
    private boolean shared = false;


    /**
     * 构造函数
     * @param factory 对应工厂
     * @param repoName 仓库名称
     * @param workRoot 工作目录
     */
    public InstalledComponent(RepositoryFactoryProvider<T> factory, String repoName, String workRoot) {
        this.factory = factory;
        this.repoName = repoName;
        this.workRoot = workRoot;
    }

    /**
     *
     * @param factory 对应工厂
     * @param repoName 仓库名称
     * @param workRoot 工作目录
     * @param shared 是否同步到所有组件
     */
    public InstalledComponent(RepositoryFactoryProvider<T> factory, String repoName, String workRoot, boolean shared) {
        this.factory = factory;
        this.repoName = repoName;
        this.workRoot = workRoot;
        this.shared = shared;
    }

    /**
     * 获取RepositoryFactoryProvider
     * @return RepositoryFactoryProvider
     */
    public RepositoryFactoryProvider<T> getFactory() {
        return factory;
    }

    /**
     * 获取仓库名称
     * @return 仓库名称
     */
    public String getRepoName() {
        return repoName;
    }

    /**
     * 获取工作目录
     * @return 工作目录
     */
    public String getWorkRoot() {
        return workRoot;
    }

    /**
     * 是否同步到所有组件
     * @return 是否同步到所有组件
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * Any Throwable raised by the lookup is discarded and yields null, so offer then builds the
     * repository without a config.
     */
    private T getConfig() {
        T config = null;
        try {
            config = factory.getConfigManager().getConfig(repoName);
        } catch (Throwable ignore) {
        }
        return config;
    }

    /**
     * 按配置返回仓库
     * @return 对应仓库
     * @throws RepositoryException
     */
    public ResourceRepository offer() throws RepositoryException {
        T config = getConfig();
        // With no stored config the repository is produced from name and work root alone, and no
        // verification takes place.
        if (config == null) {
            return factory.produce(repoName, workRoot);
        }
        String configName = config.getClass().getSimpleName();
        // At most three verification attempts, with a 3-second sleep between attempts but none
        // after the last. A config that always fails therefore costs two sleeps, about 6 seconds,
        // before the exception is thrown.
        int tryTimes = 3;
        while (tryTimes > 0) {
            FineLoggerFactory.getLogger().info("Verifying " + configName + "...");
            if (factory.verifyConfig(config)) {
                FineLoggerFactory.getLogger().info("Verify " + configName + " success!");
                return factory.produce(repoName, workRoot, config);
            }
            FineLoggerFactory.getLogger().info("Verify " + configName + " failed!");
            // 验证配置失败，3s后重试
            tryTimes--;
            if (tryTimes == 0) {
                break;
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        throw new RepositoryException("Offer ResourceRepository failed: invalid config (" + configName + ") of " + repoName);
    }

    /**
     * 应用组件，以排他方式应用
     * @throws RepositoryException
     */
    public void apply() throws RepositoryException {
        // EXCLUSIVE is the default policy when none is given.
        apply(RepositoryApplyPolicy.EXCLUSIVE);
    }

    /**
     * 应用组件，应用方法取决于参数
     * @param applyPolicy 以何种方式应用组件
     * @throws RepositoryException
     */
    public void apply(RepositoryApplyPolicy applyPolicy) throws RepositoryException {
        // The repository is applied by name only; the factory, work root and shared flag held here
        // are not passed on.
        ResourceModuleContext.apply(repoName, applyPolicy);
    }
}
