package com.fr.plugin.manage;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.pack.PluginPretreatmentConfig;

import java.util.List;

/**
 * The bridge which integrate with built-in Plugin Engine.
 * If Plugin Engine not start, {@link PluginManager} will redirect to {@link EmptyPluginBridge}.
 *
 */
public interface PluginBridge {

    /**
     * Start Plugin Engine
     */
    void startEngine();

    /**
     * Reload plugins.
     */
    void reload();

    /**
     * Stop Plugin Engine
     */
    void stopEngine();

    /**
     * List all plugin. This method will return all status plugin.
     * If all plugin's status Stop, they also will be including in result.
     */
    List<PluginContext> getContexts();

    /**
     * List plugin which the param {@code filter} match.
     */
    List<PluginContext> getContexts(PluginFilter filter);

    /**
     * Get plugin by id.
     *
     * @param identify plugin id.
     */
    PluginContext getContext(String identify);

    /**
     * Get plugin by ClassLoader which create by engine.
     */
    PluginContext getContext(ClassLoader classLoader);

    /**
     * Get plugin which match the param {@code PluginMarker}.
     * If this plugin's status Stop, will also be including in result.
     */
    PluginContext getContext(PluginMarker pluginMarker);

    /**
     * Gets the resource pool which contain resources from all plugins.
     */
    PluginResourcePool getResourcePool();

    /**
     * Gets the plugins' operation controller.
     */
    PluginController getController();

    /**
     * Gets the task result factory of {@link PluginController}
     */
    PluginTaskResultFactory getTaskResultFactory();

    /**
     * Whether the class was loaded by a plugin.
     *
     * @param aClass class will be used to test.
     */
    boolean isLoadByPlugin(Class<?> aClass);

    /**
     * Pre-treat plugin fragment variables.
     */
    void pretreatment(PluginPretreatmentConfig pretreatmentConfig) throws Exception;

    /**
     * Packing time processing.
     */
    void packingTimeProcessing(String userAppInfo, String userEnvInfo, String userLoadFile) throws Exception;

    /**
     * Gets the cluster ticket from the engine. The empty bridge returns null, so callers of
     * PluginManager.getClusterTicket must handle a null ticket when no bridge is registered.
     * Implementations should return the same kind of value whether or not plugins are loaded.
     */
    ClusterTicket getClusterTicket();

    /**
     * Add the inject class filter info
     *
     * @param filter filter will be added, special:when filter.match(aClass)==true is will not inject the class
     */
    void addInjectionFilter(PluginInjectionFilter filter);
}
