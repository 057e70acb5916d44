/*
 * Static entry point to the resource module: every method forwards to the ResourceModuleManager
 * singleton. That manager resolves config, factories, the installer and the manager through the
 * RepositoryContextProvider set by setRepositoryContext. Callers use it to look up repositories,
 * install and uninstall them, switch or restore the active repository under a policy, register
 * factories and event listeners, and read or check per-type repository configs. Because each call
 * goes through the manager's current provider, replacing the provider changes what later calls
 * return.
 */
package com.fr.io.context;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.config.RepositoryConfigManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.io.repository.ResourceRepository;
import com.fr.stable.StringUtils;

import java.util.Set;

public class ResourceModuleContext {


    /**
     * 修改当前上下文
     * @param provider
     */
    public static void setRepositoryContext(RepositoryContextProvider provider) {
        // Replaces the provider behind the manager; later static calls in this class resolve
        // through the new provider.
        ResourceModuleManager.getInstance().setProvider(provider);
    }


    /**
     * 获取当前工作仓库
     * @return
     */
    public static ResourceRepository getCurrentRepo() {
        return ResourceModuleManager.getInstance().getCurrentRepo();
    }


    /**
     * 获取真实的工作仓库
     * @return
     */
    public static ResourceRepository getRealCurrentRepo() {
        // Unlike getCurrentRepo, this resolves the repository by the name saved in configuration.
        // It throws a RuntimeException when that name is null or empty.
        String currentRepoName = getConfig().getRepositoryName();
        if (StringUtils.isNotEmpty(currentRepoName)) {
            return ResourceModuleManager.getInstance().getRepoByName(currentRepoName);
        }
        throw new RuntimeException("Real repository name is empty!");
    }


    /**
     * 通过所给的仓库名获取仓库
     * @param name
     * @return
     */
    public static ResourceRepository getRepoByName(String name) {
        return ResourceModuleManager.getInstance().getRepoByName(name);
    }


    /**
     * 获取所有的当前服务提供的仓库
     * @return
     */
    public static Set<String> getServiceRepos() {
        return  ResourceModuleManager.getInstance().getServiceRepos();
    }


    /**
     * 获取所有的安装仓库
     * @return
     */
    public static Set<String> getInstalledRepos() {
        return ResourceModuleManager.getInstance().getInstalledRepos();
    }


    /**
     * 从安装信息管理器中获取指定组件
     * @param id
     * @return
     */
    public static InstalledComponent getInstalledComponent(String id) {
        // Install records are held by the installer, so this and getAllInstalled both read from
        // it.
        return ResourceModuleManager.getInstance().getInstaller().find(id);
    }


    /**
     * 获取所有安装组件的ID列表
     * @return ID列表
     */
    public static String[] getAllInstalled() {
        // Only the keys of the installer's full map are taken, i.e. the installed component IDs,
        // copied into a new array.
        return ResourceModuleManager.getInstance().getInstaller().findAll().keySet().toArray(new String[0]);
    }


    /**
     * 安装Resource Repository
     * @param profile
     * @return
     */
    public static InstalledComponent install(RepositoryProfile profile) {
        return ResourceModuleManager.getInstance().install(profile);
    }


    /**
     * 卸载Resource Repository
     * @param installID
     */
    public static void uninstall(String installID) {
        ResourceModuleManager.getInstance().uninstall(installID);
    }


    /**
     * 依据策略替换当前使用的仓库
     * @param nextRepoInfo
     * @param policy
     * @throws RepositoryException
     */
    public static void apply(String nextRepoInfo, RepositoryApplyPolicy policy) throws RepositoryException {
        // Switches to the repository described by nextRepoInfo as the policy decides; a
        // RepositoryException from the manager passes straight through.
        ResourceModuleManager.getInstance().apply(nextRepoInfo, policy);
    }


    /**
     * 还原当前使用的仓库
     * @param currentRepoInfo
     * @throws RepositoryException
     */
    public static void discard(String currentRepoInfo) throws RepositoryException {
        // Reverts to the repository described by currentRepoInfo; failures surface as
        // RepositoryException.
        ResourceModuleManager.getInstance().discard(currentRepoInfo);
    }


    /**
     * 添加指定类型仓库的工厂
     * @param factory
     */
    public static void addFactory(RepositoryFactoryProvider factory) {
        ResourceModuleManager.getInstance().addFactory(factory);
    }


    /**
     * 删除指定的工厂
     * @param type
     */
    public static void removeFactory(String type) {
        ResourceModuleManager.getInstance().removeFactory(type);
    }


    /**
     * 获取当前上下文配置
     * @return
     */
    public static ResourceModuleConfigProvider getConfig() {
        return ResourceModuleManager.getInstance().getConfig();
    }


    /**
     * 返回当前类型对应的Repository工厂
     * @param type
     * @return
     */
    public static RepositoryFactoryProvider getFactory(String type) {
        // Same lookup as verifyRepoConfig and getRepoConfig use; the result is null-checked there
        // before use.
        return getFactoryLoader().get(type);
    }


    /**
     * 获取当前仓库工厂加载器
     * @return
     */
    public static FactoryLoaderProvider getFactoryLoader() {
        return ResourceModuleManager.getInstance().getFactoryLoader();
    }


    /**
     * 获取当前仓库安装器上下文
     * @return
     */
    public static RepositoryInstallerProvider getInstaller() {
        return ResourceModuleManager.getInstance().getInstaller();
    }


    /**
     * 获取当前仓库管理器上下文
     * @return
     */
    public static RepositoryManagerProvider getManager() {
        return ResourceModuleManager.getInstance().getManager();
    }


    /**
     * 当前上下文是否可用
     * @return
     */
    public static boolean available() {
        return ResourceModuleManager.getInstance().available();
    }


    /**
     * 验证仓库配置正确性
     * @param type
     * @param config
     * @param <T>
     * @return
     */
    public static <T extends RepositoryConfig> boolean verifyRepoConfig(String type, T config) {
        // With no factory registered for the type there is nothing to check against, so the config
        // is accepted and true is returned.
        RepositoryFactoryProvider factory = getFactoryLoader().get(type);
        if (factory != null) {
            return factory.verifyConfig(config);
        }
        return true;
    }


    /**
     * Resolves type to a factory, then looks up identity through that factory's config manager; it
     * returns null if the factory, the manager or the config is missing. CommonRepoConfig.update
     * calls this with its own identity as the type.
     */
    public static <T extends RepositoryConfig> T getRepoConfig(String type, String identity) {
        RepositoryFactoryProvider factory = getFactoryLoader().get(type);
        if (factory != null) {
            RepositoryConfigManagerProvider configManager = factory.getConfigManager();
            //noinspection unchecked
            return (configManager != null) ? (T) configManager.getConfig(identity) : null;
        }
        return null;
    }


    public static void addListener(RepositoryEventListener listener) {
        // Listeners are registered on whichever manager the current provider supplies.
        ResourceModuleManager.getInstance().getManager().addRepoEventListener(listener);
    }


    public static void removeListener(RepositoryEventListener listener) {
        ResourceModuleManager.getInstance().getManager().removeRepoEventListener(listener);
    }


    public static RepositoryEventListener[] getListeners() {
        // Reads from the same manager that addListener and removeListener act on.
        return ResourceModuleManager.getInstance().getManager().getListeners();
    }
}
