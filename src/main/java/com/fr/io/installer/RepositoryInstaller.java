/*
 * Keeps the table of installed repositories by name and ties each install or uninstall to
 * persisted configuration. install resolves the factory for the profile's identity, builds the
 * component, then inside one Configurations.update transaction stores the repository's config with
 * the factory, records the component and adds the profile to the module config. uninstall reverses
 * those steps in one transaction. Both workers name the module config class as their target.
 */
package com.fr.io.installer;

import com.fr.config.Configuration;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.config.RepositoryConfigManagerProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.log.FineLoggerFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.HashMap;
import java.util.Map;

public class RepositoryInstaller implements RepositoryInstallerProvider {

    private static final RepositoryInstallerProvider INSTANCE = new RepositoryInstaller();

    public static RepositoryInstallerProvider getInstance() {
        return INSTANCE;
    }

    private final Map<String, InstalledComponent> installedComponents;

    public RepositoryInstaller () {
        this.installedComponents = new HashMap<String, InstalledComponent>(8);
    }

    @Override
    public InstalledComponent install(final RepositoryProfile profile) {
        final RepositoryFactoryProvider factory = ResourceModuleContext.getFactory(profile.getIdentity());

        if (factory == null) {
            // Fails before anything is changed, so an unknown identity leaves the table and
            // configuration untouched.
            throw new RuntimeException("[Resource] No proper Factory: " + profile.getIdentity() + " available!");
        }

        // Reinstalling a name is allowed: it is only logged, and the later put replaces the
        // earlier component.
        if (this.installedComponents.containsKey(profile.getRepoName())) {
            FineLoggerFactory.getLogger().info("[Resource] Installed repository: {} will be covered!", profile.getRepoName());
        }

        final InstalledComponent component = profile.generateComponent();

        Configurations.update(new Worker() {
            @Override
            public void run() {
                // Profiles without a config skip the factory's config manager but are still
                // recorded.
                if (profile.getConfig() != null) {
                    factory.getConfigManager().addConfig(profile.getRepoName(), profile.getConfig());
                }
                RepositoryInstaller.this.installedComponents.put(profile.getRepoName(), component);
                ResourceModuleContext.getConfig().addProfile(profile);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{
                        ResourceModuleContext.getConfig().getClass()
                };
            }
        });
        return component;
    }

    @Override
    public void uninstall(final String repoName) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // Unknown names are ignored, so a second uninstall of the same name does nothing.
                if (RepositoryInstaller.this.installedComponents.containsKey(repoName)) {
                    // The config manager is taken from the factory stored in the component rather
                    // than looked up again by identity.
                    RepositoryConfigManagerProvider manager = RepositoryInstaller.this.installedComponents.get(repoName).getFactory().getConfigManager();
                    if (manager != null) {
                        manager.removeConfig(repoName);
                    }
                    ResourceModuleContext.getConfig().removeProfile(repoName);
                    RepositoryInstaller.this.installedComponents.remove(repoName);
                }
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{
                        ResourceModuleContext.getConfig().getClass()
                };
            }
        });
    }

    @Override
    public Map<String, InstalledComponent> findAll() {
        // Returns the internal map itself, so callers see later installs and removals.
        return this.installedComponents;
    }

    @Override
    public InstalledComponent find(String repoName) {
        // Returns null for a name that was never installed or has been uninstalled.
        if (this.installedComponents.containsKey(repoName)) {
            return this.installedComponents.get(repoName);
        }
        return null;
    }
}
