package com.fr.plugin.manage;

import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.manage.control.PluginTaskResult;

/**
 * The factory for creating result.
 *
 */
public interface PluginTaskResultFactory {

    /**
     * Create a result that contain operation has success.
     *
     * @return result
     */
    PluginTaskResult success();

    /**
     * Create a result that contain a error code.
     *
     * @return result
     */
    PluginTaskResult failed(PluginBaseErrorCode code);
}
