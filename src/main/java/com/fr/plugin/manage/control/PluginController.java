package com.fr.plugin.manage.control;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.plugin.basic.PluginFolder;
import com.fr.plugin.context.PluginMarker;

import java.io.File;

/**
 * Plugin Operation Controller
 */
public interface PluginController {

    /**
     * download plugin.
     *
     * @param pluginMarker PluginMarker about the plugin you want to download
     * @param callback     Progress Callback which you want the plugin engine do
     */
    void download(PluginMarker pluginMarker, ProgressCallback callback);

    /**
     * install a downloaded plugin.
     *
     * @param pluginMarker PluginMarker about the plugin you want to install
     * @param callback     Progress Callback which you want the plugin engine do
     */
    void install(PluginMarker pluginMarker, ProgressCallback callback);

    /**
     * custom package installation
     *
     * @param input the file path of the plugin on this machine.
     */
    @BroadCast
    void install(File input, ProgressCallback callback);

    /**
     * update plugin.
     *
     * @param oldVersion old version's PluginMarker.
     * @param newVersion new version's PluginMarker.
     * @param callback   Progress Callback which you want the plugin engine do
     */
    void update(PluginMarker oldVersion, PluginMarker newVersion, ProgressCallback callback);

    /**
     * custom package update
     *
     * @param input the file path of the plugin on this machine.
     */
    @BroadCast
    void update(File input, ProgressCallback callback);

    /**
     * uninstall a plugin.
     *
     * @param pluginMarker PluginMarker about the plugin you want to uninstall
     */
    @BroadCast
    void uninstall(PluginMarker pluginMarker, boolean quietly, PluginTaskCallback taskCallback);

    /**
     * disable specific plugin
     *
     * @param pluginMarker PluginMarker about the plugin you want to disable
     */
    @BroadCast
    void forbid(PluginMarker pluginMarker, PluginTaskCallback pluginTaskCallback);

    /**
     * load a plugin from a folder.
     *
     * @param pluginFolder folder of the plugin you want to load
     */
    void customLoad(PluginFolder pluginFolder, PluginTaskCallback taskCallback);


    /**
     * calculate plugin backup data size.
     *
     * @return plugin backup data's size.
     */
    long calculateBackupSize();


    /**
     * backup plugin data to some directory.
     *
     * @param output backup file
     * @return The result of backup.
     */
    PluginTaskResult backup(File output);


    /**
     * enable specific plugin.
     *
     * @param pluginMarker PluginMarker about the plugin you want to enable
     */
    @BroadCast
    void enable(PluginMarker pluginMarker, PluginTaskCallback pluginTaskCallback);


    /**
     * Restore plugin data.
     *
     * @param backupDir The backup file path
     * @return The result of operate task.
     */
    @BroadCast
    PluginTaskResult restoreBackup(File backupDir);

    /**
     * Upload specific plugin 's license.
     *
     * @param pluginMarker PluginMarker about the plugin you want to upload
     * @param content      license content
     * @param callback     Progress Callback which you want the plugin engine do
     */
    @BroadCast
    void uploadLicense(PluginMarker pluginMarker, byte[] content, PluginTaskCallback callback);

}
