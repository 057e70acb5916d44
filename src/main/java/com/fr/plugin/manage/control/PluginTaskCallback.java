package com.fr.plugin.manage.control;

/**
 * The callback for execute plugin operate task.
 *
 */
public interface PluginTaskCallback {

    /**
     * done method for task done.
     */
    void done(PluginTaskResult taskResult);

}
