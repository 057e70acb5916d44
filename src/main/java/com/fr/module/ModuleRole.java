/*
 * Names fixed role slots, each holding at most one module, which ModuleContext fills while
 * indexing the tree. Every repository, validator and lifecycle method forwards to the held module.
 * When a slot is empty, void methods do nothing, lookups return null and isRunning returns false.
 * Enum constants are singletons, so each slot is shared process-wide until clear releases all of
 * them.
 */
package com.fr.module;

import com.fr.module.listener.StableKeyExecutor;
import com.fr.stable.StringUtils;
import com.fr.stable.Validator;
import com.fr.stable.lifecycle.Lifecycle;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ModuleRole implements ModuleStableRepository, ModuleVerifiability, Lifecycle {
    Root("root"),
    WorkspaceProvider("workspace-provider"),
    ServerRoot("server-root"),
    Config("config");

    /**
     * Mutable and shared through the enum constant; it changes only through set and release.
     */
    private Module module;
    private final String tag;

    ModuleRole(String tag) {
        this.tag = tag;
    }

    /**
     * Overwrites the slot without any check; ModuleContext calls isPresent before it sets a role.
     */
    public void set(@NotNull Module module) {
        this.module = module;
    }

    public void release() {
        this.module = null;
    }

    @Nullable
    public Module get() {
        return this.module;
    }

    @Override
    public <T> void setSingleton(Class<T> key, T singleton) {
        if (module == null) {
            return;
        }
        module.setSingleton(key, singleton);
    }

    @Override
    public <T> T getSingleton(Class<T> key) {
        if (module == null) {
            return null;
        }
        return module.getSingleton(key);
    }

    @Override
    public <T> T findSingleton(Class<T> key) {
        if (module == null) {
            return null;
        }
        return module.findSingleton(key);
    }

    @Override
    public <T> T removeSingleton(Class<T> key) {
        if (module == null) {
            return null;
        }
        return module.removeSingleton(key);
    }

    @Override
    public <T> void addMutable(StableKey<T> key, T... mutables) {
        if (module == null) {
            return;
        }
        module.addMutable(key, mutables);
    }

    @Override
    public <T> List<T> findMutableBackwards(StableKey<T> key) {
        // With no module this returns null, not an empty list, so callers must test for null.
        if (module == null) {
            return null;
        }
        return module.findMutableBackwards(key);
    }

    @Override
    public <T> List<T> findMutable(StableKey<T> key) {
        if (module == null) {
            return null;
        }
        return module.findMutable(key);
    }

    @Override
    public <T> void bindValidator(StableKey<T> key, Validator<T> validator) {
        if (module == null) {
            return;
        }
        module.bindValidator(key, validator);
    }

    @Override
    public <T> Validator<T> getValidator(StableKey<T> key) {
        if (module == null) {
            return null;
        }
        return module.getValidator(key);
    }

    @Override
    public void clearMutable(StableKey key) {
        if (module == null) {
            return;
        }
        module.clearMutable(key);
    }

    @Override
    public <T> void executeMutable(StableKey<T> key, StableKeyExecutor<T> executor) {
        if (module == null) {
            return;
        }
        module.executeMutable(key, executor);
    }

    @Override
    public void start() {
        if (module == null) {
            return;
        }
        module.start();
    }

    @Override
    public void stop() {
        if (module == null) {
            return;
        }
        module.stop();
    }

    @Override
    public boolean isRunning() {
        // False for an empty slot, and otherwise whatever the held module reports.
        return module != null && module.isRunning();
    }

    @Override
    public Lifecycle once(LifecycleEvent event, LifecycleListener listener) {
        if (module == null) {
            // Returns null for an empty slot, so calls cannot be chained on the result.
            return null;
        }
        return module.once(event, listener);
    }

    /**
     * Matches role tags ignoring case, so "ROOT" gives Root; an empty or unknown tag gives null.
     */
    static ModuleRole parse(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return null;
        }

        for (ModuleRole role : values()) {
            if (StringUtils.equalsIgnoreCase(role.getTag(), tag)) {
                return role;
            }
        }

        return null;
    }

    /**
     * Empties every slot, so the next tree can claim roles again.
     */
    static void clear() {
        for (ModuleRole role : values()) {
            role.release();
        }
    }

    public String getTag() {
        return tag;
    }

	@Deprecated
	public boolean isNotAbsent() {
		// Same result as isPresent.
		return isPresent();
	}

    public boolean isPresent() {
        return module != null;
    }

	public boolean isAbsent() {
		return !isPresent();
	}
}
