/*
 * Module entry for resource updating: prepare registers FineUpdateController and the default task
 * factory on the ResourceUpdateBridge singleton, and start runs that controller through
 * ResourceUpdateManager, so prepare must happen first or start finds no controller. stop does
 * nothing.
 */
package com.fr.update;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.update.base.UpdateTaskTypes;
import com.fr.update.controller.FineUpdateController;
import com.fr.update.factory.DefaultTaskFactory;

/**
 * 模块启动
 * ResourceUpdateManager.start()
 */

public class ResourceUpdateActivator extends Activator implements Prepare {

    @Override
    public void start() {
        ResourceUpdateManager.start();
    }

    @Override
    public void stop() {


    }

    /**
     * 模块准备
     * 注册 controller 、factory
     */
    @Override
    public void prepare() {
        ResourceUpdateBridge.getInstance().registerController(new FineUpdateController());
        ResourceUpdateBridge.getInstance().registerTaskFactory(
                UpdateTaskTypes.Default,
                new DefaultTaskFactory());
    }
}
