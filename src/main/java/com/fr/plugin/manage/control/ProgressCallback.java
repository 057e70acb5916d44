package com.fr.plugin.manage.control;

/**
 * Callback for plugin operations. <br>
 * It provide callback for notifying changes of progress.
 *
 */
public interface ProgressCallback extends PluginTaskCallback {

    /**
     * Update progress.
     *
     * @param pluginName The plugin name which be operating.
     * @param progress   The progress of the plugin name.
     */
    void updateProgress(String pluginName, double progress);

}
