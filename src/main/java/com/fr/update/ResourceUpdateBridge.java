/*
 * Process-wide singleton that holds the registered update controller and a loader of task
 * factories keyed by task type. A later registerController replaces the earlier one, and
 * getController returns null until one is registered.
 */
package com.fr.update;

import com.fr.update.base.UpdateTaskType;
import com.fr.update.controller.UpdateController;
import com.fr.update.factory.UpdateTaskFactory;
import com.fr.update.factory.UpdateTaskLoader;

/**
 * 桥接：
 * 桥接内的注册模块中提供的 controller 与 factory
 */
public class ResourceUpdateBridge {
    private static final ResourceUpdateBridge INSTANCE = new ResourceUpdateBridge();

    private UpdateController controller;

    /**
     * Created with the bridge and never replaced; registerTaskFactory passes each registration
     * through to it.
     */
    private final UpdateTaskLoader loader = new UpdateTaskLoader();

    public static ResourceUpdateBridge getInstance() {
        return INSTANCE;
    }

    public void registerController(UpdateController controller) {
        this.controller = controller;
    }

    public UpdateController getController() {
        return controller;
    }

    public void registerTaskFactory(UpdateTaskType type, UpdateTaskFactory factory) {
        loader.register(type, factory);
    }

    public UpdateTaskLoader getLoader() {
        return loader;
    }

}
