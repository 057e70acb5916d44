/*
 * Maps an intercepted method call to the key that DynamicInterceptor looks up in
 * DynamicAccessorManager. The key comes from the first plugin-supplied provider that accepts the
 * call, otherwise from DEFAULT, which uses the method's declaring class name. The provider set is
 * loaded when the singleton is created and reloaded whenever a plugin containing
 * DynamicAccessorKeyProvider finishes running or stops.
 */
package com.fr.dynamic;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.Filter;
import com.fr.stable.fun.DynamicAccessorKeyProvider;
import com.fr.stable.fun.impl.AbstractDynamicAccessorKeyProvider;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DynamicAccessorKeyProviderManager {
    /**
     * 实例
     */
    INSTANCE;

    private static final DynamicAccessorKeyProvider DEFAULT;

    /**
     * Copy-on-write lets getKey iterate without locking while rebuild replaces the contents.
     */
    private final Set<DynamicAccessorKeyProvider> providers = new CopyOnWriteArraySet<DynamicAccessorKeyProvider>();

    static {
        // Enum constants are built before this block runs, so the constructor's rebuild runs while
        // DEFAULT is still null and no listener is registered; rebuild must not use either.
        DEFAULT = new AbstractDynamicAccessorKeyProvider() {
            @Override
            public boolean accept(@Nullable Object invoker, @NotNull Method method) {
                return Boolean.TRUE;
            }

            @Override
            public String getKey(@Nullable Object invoker, @NotNull Method method) {
                return method.getDeclaringClass().getName();
            }
        };
        // provider插件启动或停止时重建
        Filter<PluginContext> filter = new Filter<PluginContext>() {
            @Override
            public boolean accept(PluginContext pluginContext) {
                return pluginContext.contain("DynamicAccessorKeyProvider");
            }
        };
        EventDispatcher.listen(PluginEventType.AfterRun, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext param) {
                DynamicAccessorKeyProviderManager.INSTANCE.rebuild();
            }
        }, filter);
        EventDispatcher.listen(PluginEventType.AfterStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext param) {
                DynamicAccessorKeyProviderManager.INSTANCE.rebuild();
            }
        }, filter);
    }

    DynamicAccessorKeyProviderManager() {
        rebuild();
    }

    @Nullable
    public String getKey(@Nullable Object invoker, @NotNull Method method) {
        // Providers are tried in set order and the first one that accepts decides the key, even if
        // it returns null.
        for (DynamicAccessorKeyProvider provider: providers) {
            if (provider.accept(invoker, method)) {
                return provider.getKey(invoker, method);
            }
        }

        // Fallback key, e.g. a method declared in com.a.Foo gets "com.a.Foo".
        return DEFAULT.getKey(invoker, method);
    }

    private void rebuild() {
        // A getKey running between clear and addAll sees no providers and falls back to DEFAULT.
        this.providers.clear();
        Set<DynamicAccessorKeyProvider> result = ExtraClassManager.getInstance().getArray("DynamicAccessorKeyProvider");
        this.providers.addAll(result);
    }
}
