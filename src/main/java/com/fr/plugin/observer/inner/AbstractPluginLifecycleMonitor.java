/*
 * Convenience base for lifecycle monitors: it reports API level 1, matching
 * PluginLifecycleMonitor.CURRENT_LEVEL, and gives empty afterInstall, beforeUninstall and
 * afterUpdate, leaving afterRun and beforeStop for subclasses.
 */
package com.fr.plugin.observer.inner;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.fun.mark.API;

/**
 * Plugin生命周期监听器抽象类<br/>
 *
 */
@API(level = 1)
public abstract class AbstractPluginLifecycleMonitor implements PluginLifecycleMonitor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public void afterInstall(PluginContext context) {
    }

    @Override
    public void beforeUninstall(PluginContext context) {
    }

    @Override
    public void afterUpdate(PluginContext context) {
    }
}
