/*
 * Supplies the fallback bridge that PluginManager calls whenever no real bridge has been
 * registered, so callers get harmless defaults instead of a null bridge. Lookups answer with empty
 * lists, null contexts or false, and the resource pool finds nothing. The controller's operations
 * return without invoking the callback they are given. packingTimeProcessing is the only method
 * that fails, by throwing. No state is kept: the pool, controller and factory getters build a
 * fresh anonymous object on each call, so repeated calls share nothing.
 */
package com.fr.plugin.manage;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.manage.control.PluginTaskCallback;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.plugin.manage.control.ProgressCallback;
import com.fr.plugin.pack.PluginPretreatmentConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Engine not start, this class invoke by {@link PluginManager} when Plugin Engine not start.
 * Methods which return data return an empty list or null.
 * Methods which change data (such as install plugin) do nothing.
 */
class EmptyPluginBridge implements PluginBridge {

    @Override
    public void startEngine() {
        // do nothing;
    }

    @Override
    public void stopEngine() {
        // do nothing
    }

    /**
     * Returns a new mutable ArrayList on each call, so a caller may add to it, unlike the filtered
     * overload below.
     */
    @Override
    public List<PluginContext> getContexts() {
        // do nothing
        return new ArrayList<PluginContext>();
    }

    /**
     * The filter is ignored, and Collections.emptyList() is immutable, so adding to this result
     * throws UnsupportedOperationException.
     */
    @Override
    public List<PluginContext> getContexts(PluginFilter filter) {
        // do nothing
        return Collections.emptyList();
    }

    /**
     * None of the three lookups ever finds a plugin, so every caller must handle a null context.
     */
    @Override
    public PluginContext getContext(String id) {
        return null;
    }

    @Override
    public PluginContext getContext(ClassLoader loader) {
        return null;
    }

    @Override
    public PluginContext getContext(PluginMarker pluginMarker) {
        return null;
    }

    @Override
    public PluginResourcePool getResourcePool() {
        // Builds a new pool on each call that holds no loader, so every lookup misses.
        return new PluginResourcePool() {
            @Override
            public Class classForName(String name) throws ClassNotFoundException {
                // Throws instead of returning null, keeping the ClassNotFoundException contract
                // declared by PluginResourcePool.
                throw new ClassNotFoundException(name);
            }

            @Override
            public URL getResource(String name) {
                return null;
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return null;
            }

            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                // Returns an enumeration that is empty from the start, so loops guarded by
                // hasMoreElements never run. nextElement returns null here rather than throwing
                // NoSuchElementException.
                return new Enumeration<URL>() {
                    @Override
                    public boolean hasMoreElements() {
                        return false;
                    }

                    @Override
                    public URL nextElement() {
                        return null;
                    }
                };
            }

            @Override
            public ResourceBundle getBundle(String baseName, Locale locale) {
                return null;
            }
        };
    }

    @Override
    public PluginController getController() {

        // Each void operation returns without calling its callback, so a caller that waits for
        // done is never notified. backup and restoreBackup return null, and calculateBackupSize
        // reports zero.
        return new PluginController() {
            @Override
            public void download(PluginMarker marker, ProgressCallback callback) {

            }

            @Override
            public void install(PluginMarker marker, ProgressCallback callback) {

            }

            @Override
            public void customLoad(PluginFolder folder, PluginTaskCallback callback) {

            }

            @Override
            public void install(File pluginFilePath, ProgressCallback callback) {

            }

            @Override
            public void update(PluginMarker fromMarker, PluginMarker toMarker, ProgressCallback callback) {

            }

            @Override
            public void update(File pluginFile, ProgressCallback callback) {

            }

            @Override
            public void uninstall(PluginMarker marker, boolean delete, PluginTaskCallback callback) {

            }

            @Override
            public void forbid(PluginMarker marker, PluginTaskCallback pluginTaskCallback) {

            }

            @Override
            public long calculateBackupSize() {
                return 0;
            }

            @Override
            public PluginTaskResult backup(File outputDirectory) {
                return null;
            }

            @Override
            public void enable(PluginMarker marker, PluginTaskCallback pluginTaskCallback) {

            }

            @Override
            public PluginTaskResult restoreBackup(File backupPath) {
                return null;
            }

            @Override
            public void uploadLicense(PluginMarker marker, byte[] content, PluginTaskCallback callback) {

            }
        };
    }

    @Override
    public PluginTaskResultFactory getTaskResultFactory() {
        // Both methods return null rather than a result object, so code that calls methods on the
        // created result needs a registered bridge.
        return new PluginTaskResultFactory() {
            @Override
            public PluginTaskResult success() {
                return null;
            }

            @Override
            public PluginTaskResult failed(PluginBaseErrorCode pluginBaseErrorCode) {
                return null;
            }
        };
    }

    @Override
    public boolean isLoadByPlugin(Class<?> aClass) {
        // While no engine is registered, no class counts as loaded by a plugin.
        return false;
    }

    @Override
    public void pretreatment(PluginPretreatmentConfig pluginPretreatmentConfig) {

    }

    @Override
    public void reload() {
        // do nothing
    }

    @Override
    public void packingTimeProcessing(String userAppInfo, String userEnvInfo, String userLoadFile) throws Exception {
        // Throws an unchecked RuntimeException, although the declared checked Exception is
        // available.
        throw new RuntimeException("Invalid bridge.");
    }

    @Override
    public ClusterTicket getClusterTicket() {
        // No cluster ticket exists without an engine, so null is returned.
        return null;
    }

    @Override
    public void addInjectionFilter(PluginInjectionFilter filter) {
        // do nothing
    }

}
