/*
 * Bridges state-service plugins into the store's component registry. Components already known at
 * startup are registered once, then six plugin lifecycle events are subscribed so that components
 * from later plugins are registered, unregistered, or have the shared-state mode toggled. Each
 * listener reads the plugin's StateServiceComponent set from the ExtraCore module of the plugin
 * context. The forbid and activate listeners act only when the configured type is not one of the
 * three built-in types. The listeners are instance fields, so the objects passed to stopListen are
 * the same ones given to listen.
 */
package com.fr.store;

import com.fr.config.Configuration;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.Filter;
import com.fr.stable.fun.StateServiceComponent;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.Set;

public class StateServiceResourcePluginService {

    /**
     * On AfterRun, registers each component the plugin provides together with its detector. It
     * then asks the component service to switch to the type stored in StateServerConfig, so a
     * configured plugin type becomes usable once its provider runs. An empty set does nothing.
     */
    private final Listener<PluginContext> AFTER_RUN_LISTENER = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            Set<StateServiceComponent> array = context.getRuntime().get(PluginModule.ExtraCore,
                    "StateServiceComponent");
            if (!array.isEmpty()) {
                for (StateServiceComponent component : array) {
                    StateServiceComponentService.getInstance().registerStateServiceComponent(component);
                    DetectorUtils.getInstance().registerDetector(component.getDetector());
                    // Runs once per component, so a plugin with two components requests the same
                    // switch twice, once after each registration.
                    StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());
                }
            }
        }
    };

    /**
     * On BeforeStop, undoes the AfterRun registration of each component and its detector; it
     * changes neither the active type nor the share mode.
     */
    private final Listener<PluginContext> BEFORE_STOP_LISTENER = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            Set<StateServiceComponent> array = context.getRuntime().get(PluginModule.ExtraCore,
                    "StateServiceComponent");
            if (!array.isEmpty()) {
                for (StateServiceComponent component : array) {
                    StateServiceComponentService.getInstance().unRegisterStateServiceComponent(component);
                    DetectorUtils.getInstance().unRegisterDetector(component.getDetector());
                }
            }
        }
    };

    private final Listener<PluginContext> FORBID_AND_UNINSTALL_LISTENER = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            //只处理由插件提供的状态服务类型,内置的单机和redis类型不受影响
            String type = StateServerConfig.getInstance().getType();
            // Built-in types do not depend on a plugin, so losing a plugin needs no fallback for
            // them.
            if ("standalone".equals(type) || "redis".equals(type)
                    || "redis_cluster".equals(type)) {
                return;
            }
            FineLoggerFactory.getLogger().error("[StateService] Plugin has been stop, former state service " +
                    "cannot provide any services, if need to use cluster mode or real state service," +
                    " please change state service manually.");
            // Turns share mode off but leaves the configured type untouched. That is what lets the
            // activate/install listener recognise the same plugin type later and turn share mode
            // back on.
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    StateServerConfig.getInstance().setShareMode(false);
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[0];
                }
            });
            // Falls back to the standalone service so state calls keep working after the plugin's
            // service is gone.
            StateServiceComponentService.getInstance().switchTo("standalone");
        }
    };

    /**
     * On AfterActive or AfterInstall, restores share mode for a plugin-provided type. It makes no
     * switchTo call; in this class only the AfterRun listener switches back to the configured
     * type.
     */
    private final Listener<PluginContext> ACTIVE_AND_INSTALL_LISTENER = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            //只处理由插件提供的状态服务类型,内置的单机和redis类型不受影响
            String type = StateServerConfig.getInstance().getType();
            if ("standalone".equals(type) || "redis".equals(type)
                    || "redis_cluster".equals(type)) {
                return;
            }

            FineLoggerFactory.getLogger().info("[StateService] Former state service start to be resumed.");
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    StateServerConfig.getInstance().setShareMode(true);
                }

                @Override
                public Class<? extends Configuration>[] targets() {
                    return new Class[0];
                }
            });

        }
    };

    /**
     * Set only by getInstance; volatile so the double-checked lock below hands other threads a
     * fully built instance.
     */
    private static volatile StateServiceResourcePluginService instance;

    private StateServiceResourcePluginService() {

    }

    /**
     * 获得实例
     *
     * @return 实例
     */
    public static StateServiceResourcePluginService getInstance() {
        if (null == instance) {
            synchronized (StateServiceResourcePluginService.class) {
                if (null == instance) {
                    instance = new StateServiceResourcePluginService();
                }
            }
        }

        return instance;
    }

    /**
     * Registers the components already known to ExtraClassManager, without their detectors, and
     * then subscribes the listeners. Forbid and uninstall share one listener, as do activate and
     * install.
     */
    void registerResourceFromPlugin() {
        Set<StateServiceComponent> array = ExtraClassManager.getInstance().getArray("StateServiceComponent");
        if (!array.isEmpty()) {
            for (StateServiceComponent component : array) {
                StateServiceComponentService.getInstance().registerStateServiceComponent(component);
            }
        }

        // Limits every subscription below to plugins whose context declares a
        // StateServiceComponent in ExtraCore.
        Filter<PluginContext> filter = new Filter<PluginContext>() {
            @Override
            public boolean accept(PluginContext context) {
                return context.contain(PluginModule.ExtraCore, "StateServiceComponent");
            }
        };

        EventDispatcher.listen(PluginEventType.AfterRun, AFTER_RUN_LISTENER, filter);
        EventDispatcher.listen(PluginEventType.BeforeStop, BEFORE_STOP_LISTENER, filter);
        EventDispatcher.listen(PluginEventType.AfterForbid, FORBID_AND_UNINSTALL_LISTENER, filter);
        EventDispatcher.listen(PluginEventType.BeforeUnInstall, FORBID_AND_UNINSTALL_LISTENER, filter);
        EventDispatcher.listen(PluginEventType.AfterActive, ACTIVE_AND_INSTALL_LISTENER, filter);
        EventDispatcher.listen(PluginEventType.AfterInstall, ACTIVE_AND_INSTALL_LISTENER, filter);


    }

    /**
     * Unsubscribes the four listener objects; components registered so far are left as they are.
     */
    void stopPluginListeners() {
        EventDispatcher.stopListen(AFTER_RUN_LISTENER);
        EventDispatcher.stopListen(BEFORE_STOP_LISTENER);
        EventDispatcher.stopListen(FORBID_AND_UNINSTALL_LISTENER);
        EventDispatcher.stopListen(ACTIVE_AND_INSTALL_LISTENER);
    }
}
