/*
 * During prepare, registers a filter under PluginInjectionFilter.KEY for injections of
 * StableKeyArgsProvider. When a provider is mounted, on joins its key and args into
 * CommonStableKeyRegistry, and off unjoins them again.
 */
package com.fr.plugin.listener;

import com.fr.module.extension.PrepareAdaptor;
import com.fr.module.listener.CommonStableKeyRegistry;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginInjectionFilter;
import com.fr.stable.fun.StableKeyArgsProvider;

/**
 * 所有StableKey继承请在此类中添加注册
 *
 */
public class PluginInjectionFilterRegister extends PrepareAdaptor {

    @SuppressWarnings("unchecked")
    @Override
    public void prepare() {
        addMutable(PluginInjectionFilter.KEY,
                //Arg Provider
                new PluginInjectionFilter<StableKeyArgsProvider>(StableKeyArgsProvider.class) {
                    @Override
                    public void on(StableKeyArgsProvider provider, PluginContext context) {
                        CommonStableKeyRegistry.join(provider.getKey(), provider.getArgs());

                    }

                    @Override
                    public void off(StableKeyArgsProvider provider, PluginContext context) {
                        // Undoing the join depends on getKey and getArgs returning the same values
                        // they returned when on ran.
                        CommonStableKeyRegistry.unJoin(provider.getKey(), provider.getArgs());
                    }
                }
        );
    }
}
