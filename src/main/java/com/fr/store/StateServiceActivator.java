package com.fr.store;

import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.module.Activator;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.store.health.StateServiceHealthDetector;

/**
 * Starts the state service after the configuration and health modules and before the cluster:
 * the components and their detectors, the components plugins bring, then the configured type.
 */
public class StateServiceActivator extends Activator {

    @Override
    public void start() {
        StateServiceComponentService.getInstance().initComponent();
        StateServiceResourcePluginService.getInstance().registerResourceFromPlugin();
        // Switching comes after plugin resources are registered, so a type that only a plugin
        // provides can still be chosen.
        StateServiceComponentService.getInstance().switchTo(StateServerConfig.getInstance().getType());
        FineModuleHealthFactory.getClinic().registerActiveDetector(new StateServiceHealthDetector());
    }

    @Override
    public void stop() {
        // Plugin listeners stop first, so none of them registers a component while the components
        // are being stopped.
        StateServiceResourcePluginService.getInstance().stopPluginListeners();
        StateServiceComponentService.getInstance().stopComponent();
    }
}
