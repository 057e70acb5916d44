/*
 * Singleton registry of resource repositories. One current repository serves requests, while
 * alternateMap keeps other connected repositories by name. switchTo, mask, attach and alternate
 * each resolve an installed component, connect it via offer() and store it in alternateMap;
 * depending on the operation it then becomes current, is merged into current, or waits as a
 * standby. discard removes one by name. Config changes go through Configurations.update with a
 * Worker targeting the config class, and the mutating methods fire paired before/after events
 * through the shared RepositoryEventSupport.
 */
package com.fr.io.manager;

import com.fr.config.Configuration;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.base.listener.RepositoryEventSupport;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.repository.FellowRepository;
import com.fr.io.repository.HybridResourceRepository;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.multi.MultiResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源仓储服务管理者，对外提供资源仓储的接入包括添加、切换、卸载
 */
public class ServiceRepositoryManager implements RepositoryManagerProvider {

    private static final RepositoryManagerProvider INSTANCE = new ServiceRepositoryManager();
    /**
     * Holds the registered listeners that the mutating methods notify before and after each
     * change.
     */
    private final RepositoryEventSupport SUPPORT = new RepositoryEventSupport();
    /**
     * Repositories stored by name. After a switch or mask, the current repository also sits here
     * under its component name.
     */
    private final Map<String, ResourceRepository> alternateMap = new ConcurrentHashMap<String, ResourceRepository>(8);
    /**
     * Null until the first switch, mask or attach that sets it, and set back to null by discard
     * when no service repository name is configured.
     */
    private ResourceRepository current;

    public static RepositoryManagerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public ResourceRepository getCurrent() {
        return current;
    }

    @Override
    public ResourceRepository get(String repoName) {
        // Empty or null names are rejected with a logged error instead of a lookup.
        if (StringUtils.isEmpty(repoName)) {
            FineLoggerFactory.getLogger().error("[Resource] Repo name cannot be empty!");
            return null;
        }
        // The current repository is matched by its own repo name first; only then is alternateMap
        // searched by key.
        if (current != null && repoName.equals(this.current.getRepoName())) {
            return current;
        }
        if (alternateMap.containsKey(repoName)) {
            return alternateMap.get(repoName);
        }
        // An empty map means nothing has been registered yet, so a miss returns null silently.
        // Once any repository is present, a miss is also logged. Example: get("x") with map {a}
        // logs and returns null; with an empty map it only returns null.
        if (!alternateMap.isEmpty()) {
            FineLoggerFactory.getLogger().error("[Resource] {} is not exist for service!", repoName);
        }
        return null;
    }

    @Override
    public Set<String> getServiceRepos() {
        // Returns the ConcurrentHashMap's live key view, so later puts and removes show up in it,
        // and removing a key through it removes that repository from the map.
        return alternateMap.keySet();
    }

    @Override
    public void switchTo(final String componentName) throws RepositoryException {
        // The component name is also the key under which the new repository is stored in
        // alternateMap below, while the component's own repo name is what goes into the config.
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(componentName);
        if (installedComponent == null) {
            throw new RepositoryException(
                    "[Resource] The component \"" + componentName + "\" is not installed, can not be switched to!");
        }

        final String toName = installedComponent.getRepoName();
        final boolean shared = installedComponent.isShared();
        final String configWorkRoot = installedComponent.getWorkRoot();
        // Connects before the stored config or the current repository is touched, so a refused
        // switch leaves both as they were.
        ResourceRepository repository = installedComponent.offer();
        // Listeners are told only once the new repository is connected, and before the stored
        // config changes, so a refused switch tells them nothing and they still read the old config.
        SUPPORT.fireBeforeSwitched();

        // With no work root configured, none of the three config values are written, so the stored
        // repository name keeps its old value.
        if (StringUtils.isNotEmpty(configWorkRoot)) {
            Configurations.update(new Worker() {

                @Override
                public void run() {
                    ResourceModuleContext.getConfig().setWorkRoot(configWorkRoot);
                    ResourceModuleContext.getConfig().setRepoShared(shared);
                    ResourceModuleContext.getConfig().setRepositoryName(toName);
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[] {ResourceModuleContext.getConfig().getClass()};
                }
            });
        }

        // 同名仓储关闭，否则保留为备选仓储
        if (current != null) {
            // If the old current has the same repo name as the component, it is shut down, because
            // the put below replaces its entry under that same key. Otherwise it stays connected
            // in alternateMap under its own repo name.
            if (current.getRepoName().equals(componentName)) {
                current.shutDown();
            } else {
                alternateMap.put(current.getRepoName(), current);
            }
        }

        alternateMap.put(componentName, repository);
        // Built before current is replaced so the log can name the old repository. Example:
        // switching from "a" logs "switch from a to …"; on the first switch the part is empty.
        String fromName = current == null ? StringUtils.EMPTY : (" from " + current.getRepoName());
        this.current = repository;
        FineLoggerFactory.getLogger().info("[Resource] Repository switch{} to {} success!", fromName,
                repository.getRepoName());
        SUPPORT.fireSwitched();
    }

    @Override
    public void mask(String componentName) throws RepositoryException {
        // Like switchTo, but it writes no config and never shuts the old repository down: a
        // non-null old current is always kept in alternateMap under its repo name, where get can
        // still return it.
        SUPPORT.fireBeforeMasked();

        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(componentName);
        if (installedComponent == null) {
            throw new RepositoryException(
                    "[Resource] The component \"" + componentName + "\" is not installed, can not be switched to!");
        }
        ResourceRepository repository = installedComponent.offer();
        // Captured before current is replaced so the log names the masked repository; it is null
        // when nothing was current.
        String repoName = current == null ? null : current.getRepoName();
        if (current != null) {
            alternateMap.put(repoName, current);
        }
        alternateMap.put(componentName, repository);
        this.current = repository;
        FineLoggerFactory.getLogger().info("[Resource] Repository {} was masked by {} success!", repoName,
                current.getRepoName());
        SUPPORT.fireMasked();
    }


    @Override
    public void attach(final String repoName) throws RepositoryException {
        SUPPORT.fireBeforeAttached();
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(repoName);
        if (installedComponent == null) {
            throw new RepositoryException("[Resource] Repository \"" + repoName + "\" is not installed!");
        }
        // The fellow is stored under the given name whether or not a current repository exists.
        final ResourceRepository fellow = installedComponent.offer();
        alternateMap.put(repoName, fellow);
        // Without a current repository, the fellow is only stored and the config is left
        // unchanged.
        if (current != null) {
            // A multi-repository current takes the fellow in place. Any other current is wrapped
            // with the fellow in a new HybridResourceRepository, which becomes current.
            if (current instanceof MultiResourceRepository) {
                ((MultiResourceRepository) current).attach(FellowRepository.create(fellow));
            } else {
                current = new HybridResourceRepository(current, FellowRepository.create(fellow));
            }
            Configurations.update(new Worker() {

                @Override
                public void run() {
                    ResourceModuleContext.getConfig().addFellow(fellow.getRepoName());
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[] {ResourceModuleContext.getConfig().getClass()};
                }
            });
        }
        FineLoggerFactory.getLogger().info("[Resource] Repository {} is attached to {}", repoName,
                current == null ? null : current.getRepoName());
        SUPPORT.fireAttached();
    }

    @Override
    public void alternate(final String repoName) throws RepositoryException {
        // Connects a repository as a standby only: it goes into alternateMap and the config's
        // option list, and current is not touched.
        SUPPORT.fireBeforeOffered();
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(repoName);
        if (installedComponent == null) {
            throw new RepositoryException("[Resource] Repository \"" + repoName + "\" is not installed!");
        }
        ResourceRepository repository = installedComponent.offer();
        alternateMap.put(repoName, repository);

        Configurations.update(new Worker() {

            @Override
            public void run() {
                ResourceModuleContext.getConfig().addOption(repoName);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[] {ResourceModuleContext.getConfig().getClass()};
            }
        });
        FineLoggerFactory.getLogger().info("[Resource] Repository {} is offered!", repoName);
        SUPPORT.fireOffered();
    }

    @Override
    public void discard(final String repoName) throws RepositoryException {
        // Only a current repository of this name needs a replacement.
        if (current != null && repoName.equals(current.getRepoName())) {
            // The replacement is the repository named in the stored config. Refusing when that
            // name equals repoName stops the configured service repository from being removed.
            String repositoryName = ResourceModuleContext.getConfig().getRepositoryName();
            if (StringUtils.isNotEmpty(repositoryName)) {
                if (repositoryName.equals(repoName)) {
                    throw new RepositoryException("[Resource] Can not remove repository " + repoName
                            + ", for it's providing service!");
                }
                // If the configured name has no entry in alternateMap, this leaves current null.
                current = alternateMap.get(repositoryName);
            } else {
                current = null;
            }
        }
        // remove returns null for an unknown name; then nothing is shut down, no event fires and
        // the config is untouched.
        final ResourceRepository discard = alternateMap.remove(repoName);
        if (discard != null) {
            SUPPORT.fireBeforeDiscarded();
            Configurations.update(new Worker() {

                @Override
                public void run() {
                    // Shutdown runs inside the config update Worker along with the config edits.
                    discard.shutDown();
                    // current here is the value after any replacement above. For a
                    // multi-repository current, the name is removed from its fellows and from the
                    // config's fellow list, but only when it is one of its fellows; in every other
                    // case it is removed from the option list.
                    if (current instanceof MultiResourceRepository) {
                        if (((MultiResourceRepository) current).getFellows().contains(repoName)) {
                            ((MultiResourceRepository) current).detach(repoName);
                            ResourceModuleContext.getConfig().removeFellow(repoName);
                        }
                    } else {
                        ResourceModuleContext.getConfig().removeOption(repoName);
                    }
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[] {ResourceModuleContext.getConfig().getClass()};
                }
            });
            FineLoggerFactory.getLogger().info("[Resource] Repository {} is discarded!", repoName);
            SUPPORT.fireDiscarded();
        }
    }

    @Override
    public void addRepoEventListener(RepositoryEventListener listener) {
        this.SUPPORT.addListener(listener);
    }

    @Override
    public void removeRepoEventListener(RepositoryEventListener listener) {
        this.SUPPORT.removeListener(listener);
    }

    @Override
    public RepositoryEventListener[] getListeners() {
        // The array is sized from the first read of the list and filled from the second; toArray
        // allocates a new array if more listeners are present by then.
        List listeners = this.SUPPORT.getListeners();
        return this.SUPPORT.getListeners().toArray(new RepositoryEventListener[listeners.size()]);
    }
}
