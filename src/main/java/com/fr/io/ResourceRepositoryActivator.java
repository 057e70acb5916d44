/*
 * Brings up the resource module in a fixed order. First it registers a plugin listener, then it
 * publishes the context providers. Next it registers repository factories, installs repositories
 * from configured profiles, and applies the main, fellow and option repositories. Finally it
 * aligns LOCAL_ENV with the workspace path, registers resource paths and turns isolation mode off.
 * The plugin listener reruns the factory, install and apply steps whenever a matching plugin's
 * running state changes. isCurrentSet keeps those reruns from re-applying a main repository that
 * is already current. stop does nothing unless the workspace is local; when it is, it turns
 * isolation back on, shuts down service repositories and detaches manager listeners.
 */
package com.fr.io;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.io.base.ResourcePaths;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfig;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.RepositoryContextProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.context.manager.ResourceModuleManagerTicket;
import com.fr.io.factory.FactoryLoader;
import com.fr.io.fun.ResourceRepositoryFactoryProvider;
import com.fr.io.installer.RepositoryInstaller;
import com.fr.io.lock.LockFactory;
import com.fr.io.lock.ResourceLockFactory;
import com.fr.io.manager.ServiceRepositoryManager;
import com.fr.io.repository.base.fs.FSRepositoryFactory;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginListenerPriority;
import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.plugin.observer.PluginListenerScope;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.util.Set;

/**
 * prepare runs through the Prepare extension and registers this module's cluster ticket as a
 * mutable before start.
 */
public class ResourceRepositoryActivator extends Activator implements Prepare {

    @Override
    public void start() {

        // The listener is registered first, so a plugin change that arrives once startup has begun
        // triggers the plugin, install and apply steps again.
        doReady();
        // The context is published before the steps below, which go through ResourceModuleContext.
        buildContext();

        loadDefaultFactories();
        loadPluginFactories();
        installRepos();
        provideService();

        doExtra();

        FineLoggerFactory.getLogger().info("[Resource] Resource module is started!");
    }

    private void buildContext() {
        // Each getter returns its singleton at call time rather than capturing it here.
        ResourceModuleContext.setRepositoryContext(new RepositoryContextProvider() {
            @Override
            public FactoryLoaderProvider getFactoryLoader() {
                return FactoryLoader.getInstance();
            }

            @Override
            public ResourceModuleConfigProvider getConfig() {
                return ResourceModuleConfig.getInstance();
            }

            @Override
            public RepositoryManagerProvider getManager() {
                return ServiceRepositoryManager.getInstance();
            }

            @Override
            public RepositoryInstallerProvider getInstaller() {
                return RepositoryInstaller.getInstance();
            }

            @Override
            public LockFactory getLockFactory() {
                return ResourceLockFactory.getInstance();
            }
        });
    }

    private void doReady() {
        // The filter limits the callback to plugins whose ExtraCore module declares
        // ResourceRepositoryFactoryProvider; other plugins never trigger a reinstall.
        PluginListenerRegistration.getInstance().listenRunningChanged(new PluginEventListener(PluginListenerPriority.StableFactory, PluginListenerScope.ServletContextScope) {
            @Override
            public void on(PluginEvent event) {
                // Default factories and doExtra are not rerun here, only plugin factories,
                // installation and service application.
                loadPluginFactories();

                installRepos();
                provideService();
            }
        }, new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return context.contain(PluginModule.ExtraCore, "ResourceRepositoryFactoryProvider");
            }
        });

    }

    /**
     * Built-in factories for file system and FTP repositories, registered once per start.
     */
    private void loadDefaultFactories() {
        // 文件激活工厂
        ResourceModuleContext.addFactory(FSRepositoryFactory.getInstance());
        // ftp激活工厂
        ResourceModuleContext.addFactory(FTPRepositoryFactory.getInstance());
    }

    /**
     * Adds the factory of every provider currently known to ExtraClassManager; it runs both at
     * start and on each matching plugin change.
     */
    private void loadPluginFactories() {
        Set<ResourceRepositoryFactoryProvider> factoryProviders = ExtraClassManager.getInstance().getArray("ResourceRepositoryFactoryProvider");
        if (!factoryProviders.isEmpty()) {
            for (ResourceRepositoryFactoryProvider provider : factoryProviders) {
                ResourceModuleContext.getFactoryLoader().add(provider.getFactory());
            }
        }
    }

    /**
     * Only profiles that report themselves suitable are installed; the rest are skipped silently.
     */
    private void installRepos() {
        RepositoryProfile[] profiles = ResourceModuleConfig.getInstance().getProfiles();
        if (!ArrayUtils.isEmpty(profiles)) {
            for (RepositoryProfile profile : profiles) {
                if (profile.suitable()) {
                    ResourceModuleContext.getInstaller().install(profile);
                }
            }
        }
        // Makes sure a file system LOCAL_ENV exists at the workspace path, so provideService
        // always has a repository to fall back on.
        if (!ResourceModuleContext.getInstalledRepos().contains("LOCAL_ENV")) {
            // LOCAL_ENV 如果没有安装则安装一个
            ProfileFactory.create("FileSystem", "LOCAL_ENV", WorkContext.getCurrent().getPath()).install();

        }
    }

    /**
     * The main repository is applied exclusively, fellows additionally and options as selectable.
     * Any RepositoryException from the main or a fellow is logged and stops the remaining fellows.
     * If the main was never set, LOCAL_ENV is applied exclusively instead. For example, if main
     * "X" throws, currentSet stays false and the finally block applies LOCAL_ENV.
     */
    private void provideService() {
        String mainName = ResourceModuleConfig.getInstance().getRepositoryName();
        String[] fellows = ResourceModuleConfig.getInstance().getFellows();
        String[] options = ResourceModuleConfig.getInstance().getOptions();
        // On a rerun from the plugin listener this is already true, so the main repository is not
        // applied again.
        boolean currentSet = this.isCurrentSet();

        try {
            // 应用主仓库, 作为当前仓库
            if (!currentSet) {
                ResourceModuleContext.apply(mainName, RepositoryApplyPolicy.EXCLUSIVE);
                // Set only after the main apply succeeds, so a later failure in a fellow does not
                // trigger the LOCAL_ENV fallback.
                currentSet = true;
            }

            // 应用附加仓库
            if (!ArrayUtils.isEmpty(fellows)) {
                for (String fellow : fellows) {
                    ResourceModuleContext.apply(fellow, RepositoryApplyPolicy.ADDITIONAL);
                }
            }
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            // Runs in finally so the fallback happens on both the exception path and the normal
            // path.
            if (!currentSet) {
                FineLoggerFactory.getLogger().info("[Resource] {} cannot provide service as main repository! Use default local env instead!", mainName);
                try {
                    ResourceModuleContext.apply("LOCAL_ENV", RepositoryApplyPolicy.EXCLUSIVE);
                } catch (RepositoryException e) {
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }
            }
        }

        // Each option has its own try, so one failing option does not stop the others; the main
        // repository is skipped because it is already exclusive.
        if (!ArrayUtils.isEmpty(options)) {
            for (String option : options) {
                if (option.equals(mainName)) {
                    // skip main repository.
                    continue;
                }
                try {
                    // 应用可选仓库
                    ResourceModuleContext.apply(option, RepositoryApplyPolicy.SELECTABLE);
                } catch (RepositoryException e) {
                    FineLoggerFactory.getLogger().error(e, "[Resource] {} cannot provide service as option repository! Exception message: {}.", option, e.getMessage());
                }
            }
        }
    }

    /**
     * True only when a main name is configured and the real current repository has exactly that
     * name.
     */
    private boolean isCurrentSet() {
        String mainName = ResourceModuleConfig.getInstance().getRepositoryName();
        return StringUtils.isNotEmpty(mainName)
                && ResourceModuleContext.getRealCurrentRepo() != null
                && ResourceModuleContext.getRealCurrentRepo().getRepoName().equals(mainName);
    }

    // here to do all extra operations.
    private void doExtra() {
        try {
            // These assertions are checked only when the JVM enables assertions; otherwise
            // execution goes straight on.
            assert (ResourceModuleContext.getRealCurrentRepo() != null);
            // Only when LOCAL_ENV is current is its configured work root compared with the
            // workspace path. A null or different root reinstalls LOCAL_ENV at the current path
            // and applies it.
            if (ResourceModuleContext.getRealCurrentRepo().getRepoName().equals("LOCAL_ENV")) {
                String current = WorkContext.getCurrent().getPath();
                String before = ResourceModuleContext.getConfig().getWorkRoot();
                assert (StringUtils.isNotEmpty(current));
                // The regex matches a single backslash, so "C:\env" becomes "C:/env" before it is
                // compared with the stored root.
                current = current.replaceAll("\\\\", "/");
                if (before == null || !before.equals(current)) {

                    ProfileFactory.create("FileSystem", "LOCAL_ENV", current).install().apply();
                }
            }
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // 注册路径
        ResourcePaths.register("assets", true);
        ResourcePaths.register("schedule", false);
        ResourcePaths.register("reportlets", true);
        ResourcePaths.register("resources", true);
        ResourcePaths.register("dashboards", true);

        // 关闭隔离模式
        ResourceIOUtils.setIsolationMode(false);
    }

    /**
     * Remote workspaces return at once, leaving repositories running and isolation mode unchanged.
     */
    @Override
    public void stop() {
        if (!WorkContext.getCurrent().isLocal()) {
            return;
        }

        // Isolation is switched back on before shutdown, reversing the last step of doExtra.
        ResourceIOUtils.setIsolationMode(true);
        // Every service repository is shut down by looking up its name.
        for (String repoName : ResourceModuleContext.getServiceRepos()) {
            ResourceModuleContext.getRepoByName(repoName).shutDown();
        }

        // 获取所有的manager 监听器并移除
        for (RepositoryEventListener manager : ResourceModuleContext.getManager().getListeners()) {
            ResourceModuleContext.getManager().removeRepoEventListener(manager);
        }
    }

    /**
     * Adds the manager ticket under the cluster ticket key so that cluster setup can pick it up.
     */
    @Override
    public void prepare() {
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ResourceModuleManagerTicket.getInstance()});
    }
}
