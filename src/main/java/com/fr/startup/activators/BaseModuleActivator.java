package com.fr.startup.activators;

import com.fr.general.ModuleContext;
import com.fr.module.Activator;
import com.fr.module.BaseModule;

/**
 * Starts the old-style server module (cache provider, calculator provider, XML descriptions,
 * layout service, fr.base.js) through com.fr.general.ModuleContext, and stops every old-style
 * module with it.
 */
public class BaseModuleActivator extends Activator {

    @Override
    public void start() {
        // Stops every module ModuleContext holds, not only the BaseModule that start() began.
        ModuleContext.startModule(BaseModule.class.getName());
    }

    @Override
    public void stop() {
        ModuleContext.stopModules();
    }
}
