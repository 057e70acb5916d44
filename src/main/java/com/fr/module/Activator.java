/*
 * Base for module activators. Subclasses implement start and stop and may override the before-all
 * and after-all hooks. The helpers start or stop a child of the owning module, looked up by
 * activator class or by name.
 */
package com.fr.module;

import com.fr.log.FineLoggerFactory;

/**
 * Activator 是模块激活器。
 * Activator 记录了上下文环境以及注册事件的监听
 *
 */
public abstract class Activator extends ContextWrapper {
    public void beforeAllStart() {
    }


    public abstract void start();

    public void afterAllStart() {
    }


    public abstract void stop();

    protected void startSub(Class<? extends Activator> clazz) {
        Module module = getModule().getSub(clazz);

        // A missing child is logged as an error when starting. The stop helpers ignore a missing
        // child silently.
        if (module == null) {
            FineLoggerFactory.getLogger().error("can not find module: " + clazz.getName());
            return;
        }

        module.start();
    }

    protected void startSub(String name) {
        Module module = getModule().getSub(name);

        if (module == null) {
            FineLoggerFactory.getLogger().error("can not find module: " + name);
            return;
        }

        module.start();
    }

    protected void stopSub(Class<? extends Activator> clazz) {
        Module module = getModule().getSub(clazz);
        if (module != null) {
            module.stop();
        }
    }

    protected void stopSub(String name) {
        Module module = getModule().getSub(name);
        if (module != null) {
            module.stop();
        }
    }
}
