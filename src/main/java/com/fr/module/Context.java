/*
 * An abstract module context that combines the executor, repository, verification and event-entry
 * interfaces. It holds the module it belongs to, which only code in the same package can set.
 */
package com.fr.module;

import com.fr.concurrent.FineExecutor;
import com.fr.event.EventEntry;

/**
 * 上下文
 *
 */
public abstract class Context implements FineExecutor, ModuleStableRepository, ModuleVerifiability, EventEntry {
    private Module module;

    public Module getModule() {
        return module;
    }

    void setModule(Module module) {
        this.module = module;
    }
}
