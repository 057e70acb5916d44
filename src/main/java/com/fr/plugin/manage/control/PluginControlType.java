package com.fr.plugin.manage.control;

/**
 * Type for operation plugin
 *
 */
public enum PluginControlType {

    /**
     * Install downloads and then installs; Update downloads the target marker and then updates.
     */
    Install,

    Update
}
