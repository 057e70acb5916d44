/*
 * Contract of the resource module manager that the cluster ticket wraps in an RPC proxy. The six
 * state-changing operations carry @BroadCast, while lookups, the availability check and the
 * provider accessors carry no annotation.
 */
package com.fr.io.context.manager;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.RepositoryContextProvider;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;

import java.util.Set;

/**
 * 外部资源的Module唯一实例类
 * 通过RPC传递
 */
public interface ResourceModuleManagerProvider {

    RepositoryContextProvider getProvider();

    /**
     * Must run before the other operations, which read their installer, loader, manager and config
     * from this context.
     */
    void setProvider(RepositoryContextProvider provider);

    @BroadCast
    InstalledComponent install(RepositoryProfile profile);

    @BroadCast
    void uninstall(String repoName);

    @BroadCast
    void addFactory(RepositoryFactoryProvider factory);

    @BroadCast
    void removeFactory(String identity);

    /**
     * The policy decides whether the repository replaces the current one or is attached, made
     * selectable or masked.
     */
    @BroadCast
    void apply(String repoName, RepositoryApplyPolicy policy) throws RepositoryException;

    @BroadCast
    void discard(String repoName) throws RepositoryException;

    /**
     * Lookups return the repository from the manager after an availability check that only logs.
     */
    ResourceRepository getCurrentRepo();

    ResourceRepository getRepoByName(String name);

    Set<String> getServiceRepos();

    Set<String> getInstalledRepos();

    /**
     * True only when config, factory loader, manager, installer and lock factory are all set.
     */
    boolean available();

    RepositoryInstallerProvider getInstaller();

    FactoryLoaderProvider getFactoryLoader();

    ResourceModuleConfigProvider getConfig();

    RepositoryManagerProvider getManager();
}
