/*
 * Holds the key-to-accessor table that DynamicInterceptor consults on every intercepted call. The
 * table is filled from the accessors returned by each DynamicAccessorRegister extension and from
 * each DynamicRecorder extension. It is rebuilt whenever a plugin containing either of them
 * finishes running or stops.
 */
package com.fr.dynamic;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.Filter;
import com.fr.stable.fun.DynamicAccessor;
import com.fr.stable.fun.DynamicAccessorRegister;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public enum DynamicAccessorManager {
    /**
     * 实例
     */
    INSTANCE;

    /**
     * Keyed by DynamicAccessor.key(). A key must match what DynamicAccessorKeyProviderManager
     * produces, which by default is a declaring class name.
     */
    private final Map<String, DynamicAccessor> accessors = new ConcurrentHashMap<String, DynamicAccessor>();

    static {
        // 注册类或记录器插件启动或停止时重建
        Filter<PluginContext> filter = new Filter<PluginContext>() {
            @Override
            public boolean accept(PluginContext pluginContext) {
                return pluginContext.contain("DynamicAccessorRegister") ||
                        pluginContext.contain("DynamicRecorder");
            }
        };
        EventDispatcher.listen(PluginEventType.AfterRun, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext param) {
                DynamicAccessorManager.INSTANCE.rebuild();
            }
        }, filter);
        EventDispatcher.listen(PluginEventType.AfterStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext param) {
                DynamicAccessorManager.INSTANCE.rebuild();
            }
        }, filter);
    }

    DynamicAccessorManager() {
        rebuild();
    }

    @Nullable
    public DynamicAccessor getAccessor(String key) {
        // Returns null when no accessor has this key; the interceptor then just runs the original
        // method.
        return accessors.get(key);
    }

    /**
     * 重建访问器缓存
     */
    private void rebuild() {
        // The table is emptied before it is refilled, so calls made during a rebuild may find no
        // accessor and run without hooks.
        this.accessors.clear();
        Set<DynamicAccessorRegister> registers = ExtraClassManager.getInstance().getArray("DynamicAccessorRegister");
        for (DynamicAccessorRegister register: registers) {
            DynamicAccessor[] array = register.register();
            // A register that returns null contributes nothing, and the rebuild carries on with
            // the rest.
            if (array == null) {
                continue;
            }

            for (DynamicAccessor accessor: array) {
                // For a duplicate key the last accessor put is kept. Recorders are added after
                // registers, so a recorder replaces a register's accessor that has the same key.
                this.accessors.put(accessor.key(), accessor);
            }
        }

        Set<DynamicAccessor> result = ExtraClassManager.getInstance().getArray("DynamicRecorder");
        for (DynamicAccessor accessor: result) {
            this.accessors.put(accessor.key(), accessor);
        }
    }
}
