/*
 * Central entry point for the resource module, delegating every operation to the
 * RepositoryContextProvider in one field, which bundles the installer, factory loader, repository
 * manager, config and lock factory. The state-changing calls (install, uninstall, factory add and
 * remove, apply, discard) are synchronized on this instance, so on one node they run one at a
 * time, while reads are not synchronized. setProvider must run first, since the other operations
 * dereference the provider. Repositories handed out pass through an availability check that only
 * logs.
 */
package com.fr.io.context.manager;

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
import com.fr.log.FineLoggerFactory;

import java.util.Set;

public class ResourceModuleManager implements ResourceModuleManagerProvider {
    private RepositoryContextProvider provider;

    /**
     * Returns whatever the ticket currently exposes: the cluster RPC proxy after the node has
     * joined, otherwise the plain local manager.
     */
    public static ResourceModuleManagerProvider getInstance() {
        return ResourceModuleManagerTicket.getInstance().getManager();
    }

    @Override
    public RepositoryContextProvider getProvider() {
        return this.provider;
    }

    @Override
    public void setProvider(RepositoryContextProvider provider) {
        this.provider = provider;
    }

    @Override
    public synchronized InstalledComponent install(RepositoryProfile profile) {
        return this.provider.getInstaller().install(profile);
    }

    @Override
    public synchronized void uninstall(String repoName) {
        this.provider.getInstaller().uninstall(repoName);
    }

    @Override
    public synchronized void addFactory(RepositoryFactoryProvider provider) {
        this.provider.getFactoryLoader().add(provider);
    }

    @Override
    public synchronized void removeFactory(String identity) {
        this.provider.getFactoryLoader().remove(identity);
    }

    @Override
    public synchronized void apply(String repoName, RepositoryApplyPolicy policy) throws RepositoryException {
        // Maps each policy to one manager call: EXCLUSIVE to switchTo, ADDITIONAL to attach,
        // SELECTABLE to alternate, DISPOSABLE to mask; any other value does nothing, and a null
        // policy throws NullPointerException at the switch.
        switch (policy) {
            case EXCLUSIVE:
                this.provider.getManager().switchTo(repoName);
                break;
            case ADDITIONAL:
                this.provider.getManager().attach(repoName);
                break;
            case SELECTABLE:
                this.provider.getManager().alternate(repoName);
                break;
            case DISPOSABLE:
                this.provider.getManager().mask(repoName);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void discard(String repoName) throws RepositoryException {
        this.provider.getManager().discard(repoName);
    }

    @Override
    public ResourceRepository getCurrentRepo() {
        return this.getProxyResourceRepository(this.provider.getManager().getCurrent());
    }

    @Override
    public ResourceRepository getRepoByName(String name) {
        ResourceRepository repository = this.provider.getManager().get(name);
        // Unknown names yield null without running the availability check.
        if (repository != null) {
            return this.getProxyResourceRepository(repository);
        } else {
            return null;
        }
    }

    @Override
    public Set<String> getServiceRepos() {
        return this.provider.getManager().getServiceRepos();
    }

    @Override
    public Set<String> getInstalledRepos() {
        // Names come from the key set of the installer's findAll map, so they follow its installed
        // components.
        return this.provider.getInstaller().findAll().keySet();
    }

    private ResourceRepository getProxyResourceRepository(final ResourceRepository repository) {
        // An incomplete context is only logged; the repository is still returned unchanged.
        if (!this.available()) {
            FineLoggerFactory.getLogger().error("Please rebuild context and set indispensable property!");
        }
        return repository;
    }

    @Override
    public boolean available() {
        // True only when all five parts of the context are present.
        return this.provider.getConfig() != null && this.provider.getFactoryLoader() != null &&
                this.provider.getManager() != null && this.provider.getInstaller() != null &&
                this.provider.getLockFactory() != null;
    }

    @Override
    public RepositoryInstallerProvider getInstaller() {
        return this.provider.getInstaller();
    }

    @Override
    public FactoryLoaderProvider getFactoryLoader() {
        return this.provider.getFactoryLoader();
    }

    @Override
    public ResourceModuleConfigProvider getConfig() {
        return this.provider.getConfig();
    }


    @Override
    public RepositoryManagerProvider getManager() {
        return this.provider.getManager();
    }
}
