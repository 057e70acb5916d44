package com.fr.plugin.manage;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.pack.PluginPretreatmentConfig;

import java.util.List;

/**
 * Plugin manager which redirects calls to the registered plugin bridge.
 * To test whether the engine has already started or not,
 * please use method {@code hasStarted}.
 * <p/>
 * If no bridge is registered, <br>
 * {@code getContexts} will return an empty list, not to return null. <br>
 * {@code getContext(String id)} will return null.  <br>
 *
 */
public abstract class PluginManager {

    /**
     * Plugin engine bridge, if this not init, plugin engine not start.
     * Only registered once.
     */
    private static volatile PluginBridge bridge = null;

    /**
     * If plugin not start, use a default class {@link EmptyPluginBridge} redirect interface as {@link #bridge}.
     */
    private static PluginBridge emptyBridge = new EmptyPluginBridge();

    /**
     * Registers the plugin bridge. Only the first non-null bridge is kept.
     *
     * @param pluginBridge bridge
     */
    public synchronized static void registerBridge(PluginBridge pluginBridge) {
        // Only the first non-null bridge is kept. Later calls are ignored, and passing null never
        // clears a registered bridge. The volatile write lets the unsynchronized readers see it.
        if (bridge == null && pluginBridge != null) {
            bridge = pluginBridge;
        }
    }

    /**
     * Start plugin engine.
     */
    public synchronized static void startEngine() {
        // Synchronized together with registerBridge, so a bridge cannot be registered halfway
        // through this check.
        if (bridge == null) {
            emptyBridge.startEngine();
        } else {
            // hold agent initiate.
            startModuleAgents();
            // The engine starts only after every agent class has been loaded or has failed to
            // load.
            bridge.startEngine();
        }
    }

    /**
     * Stop plugin engine.
     */
    public static void stopEngine() {
        if (bridge == null) {
            emptyBridge.stopEngine();
        } else {
            bridge.stopEngine();
        }
    }

    /**
     * Start module agents and make them able to use.
     */
    private static void startModuleAgents() {
        // init. plugin agent client.
        for (PluginModule module : PluginModule.values()) {
            try {
                // Class.forName also initializes the class. Any Throwable, including linkage
                // errors, is swallowed, so one missing agent stops neither the others nor the
                // engine start.
                Class.forName(module.getAgentImplementationClassName());
            } catch (Throwable e) {
                // ignore agents that fail to load
            }
        }
    }


    /**
     * List all plugin contexts on plugin engine, returned as a list.
     *
     * @return List&lt;PluginContext&gt;  loaded list
     */
    public static List<PluginContext> getContexts() {
        // The field is read twice, once for the check and once for the call. This works because a
        // registered bridge is never replaced or reset to null.
        if (bridge == null) {
            return emptyBridge.getContexts();
        }

        return bridge.getContexts();
    }

    /**
     * Filter plugin contexts by param and iterate all plugin context on plugin engine,
     * and returned the result which matched the param {@code filter} as a list.
     * {@link PluginFilter}
     *
     * @param filter params {@link com.fr.plugin.manage.PluginFilter}
     * @return List&lt;PluginContext&gt;  matched list
     */
    public static List<PluginContext> getContexts(PluginFilter filter) {
        if (bridge == null) {
            return emptyBridge.getContexts(filter);
        }

        return bridge.getContexts(filter);
    }

    /**
     * Get context by identify.
     *
     * @param id identifier
     * @return {@link PluginContext}
     */
    public static PluginContext getContext(String id) {
        if (bridge == null) {
            return emptyBridge.getContext(id);
        } else {
            return bridge.getContext(id);
        }
    }

    /**
     * Get context by plugin marker.
     *
     * @return {@link PluginContext}
     */
    public static PluginContext getContext(PluginMarker marker) {
        if (bridge == null) {
            return emptyBridge.getContext(marker);
        } else {
            return bridge.getContext(marker);
        }
    }

    /**
     * Get PluginContext by class loader. Because this class loader just can load the resource which belong to a plugin.
     * This way you can from a class loader to find its own plugin context.
     * <p>
     * <p>Do not call it, unless you know what you are doing.
     *
     * @param classLoader class loader
     * @return PluginContext which param has.
     */
    public static PluginContext getContext(final ClassLoader classLoader) {
        if (bridge == null) {
            return emptyBridge.getContext(classLoader);
        }

        return bridge.getContext(classLoader);
    }

    /**
     * Reload all plugin.
     */
    public static void reload() {
        if (bridge == null) {
            emptyBridge.reload();
        } else {
            bridge.reload();
        }
    }

    /**
     * PluginResourcePool
     */
    public static PluginResourcePool getResourcePool() {
        if (bridge == null) {
            return emptyBridge.getResourcePool();
        }
        return bridge.getResourcePool();
    }

    /**
     * Plugin related operation controller
     */
    public static PluginController getController() {
        if (bridge == null) {
            return emptyBridge.getController();
        }

        return bridge.getController();
    }

    /**
     * Gets the task result factory.
     */
    public static PluginTaskResultFactory getTaskResultFactory() {
        if (bridge == null) {
            return emptyBridge.getTaskResultFactory();
        }

        return bridge.getTaskResultFactory();
    }

    /**
     * Pre-treatment plugin fragment variable
     */
    public static void pretreatment(PluginPretreatmentConfig pluginPretreatmentConfig) throws Exception {
        // Unlike the other methods, this throws when no bridge is registered instead of falling
        // back to the empty bridge.
        if (bridge == null) {
            throw new PluginEngineNotFoundException();
        }

        bridge.pretreatment(pluginPretreatmentConfig);
    }

    /**
     * Judge whether the class is loaded by plugin or not.
     * This method always return false when plugin engine not start.
     *
     * @param cls the class which need to be judge
     * @return Class load by plugin
     */
    public static boolean isLoadByPlugin(Class<?> cls) {
        if (bridge == null) {
            return emptyBridge.isLoadByPlugin(cls);
        }

        return bridge.isLoadByPlugin(cls);
    }

    /**
     * Return {@code true} when plugin engine started.
     *
     * @return boolean start If started, return true, other return false.
     */
    public static boolean hasStarted() {
        // Reports registration only. A bridge counts as started even before startEngine has been
        // called.
        return (bridge != null);
    }


    public static void packingTimeProcessing(String userAppInfo, String userEnvInfo, String userLoadFile) throws Exception {
        if (bridge == null) {
            // With no bridge this always throws the empty bridge's RuntimeException.
            emptyBridge.packingTimeProcessing(userAppInfo, userEnvInfo, userLoadFile);
        } else {
            bridge.packingTimeProcessing(userAppInfo, userEnvInfo, userLoadFile);
        }
    }

    public static ClusterTicket getClusterTicket() {
        if (bridge == null) {
            // May return null when no bridge is registered.
            return emptyBridge.getClusterTicket();
        }

        return bridge.getClusterTicket();
    }

    /**
     * Add the inject class filter info
     *
     * @param pluginInjectionFilter filter will be added, special:when filter.match(aClass)==true is will not inject the class
     */
    public static void addInjectionFilter(PluginInjectionFilter pluginInjectionFilter) {
        if (bridge == null) {
            emptyBridge.addInjectionFilter(pluginInjectionFilter);
        } else {
            bridge.addInjectionFilter(pluginInjectionFilter);
        }
    }
}
