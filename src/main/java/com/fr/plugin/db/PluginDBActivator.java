/*
 * Ties the module lifecycle to the shared manager: start calls init and stop calls destroy.
 */
package com.fr.plugin.db;

import com.fr.module.Activator;

public class PluginDBActivator extends Activator {

    @Override
    public void start() {
        PluginDBManager.getInstance().init();
    }

    @Override
    public void stop() {
        PluginDBManager.getInstance().destroy();
    }

}
