package com.fr.plugin.injectable;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;
import com.fr.plugin.context.PluginContext;

/**
 * 插件注入过滤器，注册一些前置和后置处理进来，
 * 支持注册一些东西进来
 */
public abstract class PluginInjectionFilter<T> {
    /**
     * 所有StableKey的注册key
     */
    public static final StableKey<PluginInjectionFilter> KEY = new BaseStableKey<PluginInjectionFilter>();
    /**
     * 注入对象的类型
     */
    private final Class<T> filterClass;

    /**
     * Subclasses pass the class of T explicitly because the generic type is erased at runtime.
     */
    protected PluginInjectionFilter(Class<T> filterClass) {
        this.filterClass = filterClass;
    }

    /**
     * Final, so the class given at construction is the only type this filter ever reports.
     */
    public final Class<T> getInjectionClass() {
        return filterClass;
    }

    /**
     * 注入对象
     *
     * @param moduleData 模块注入对象
     * @param context    插件上下文
     */
    public abstract void on(T moduleData, PluginContext context);

    /**
     * 卸载对象
     *
     * @param moduleData 模块注入对象
     * @param context    插件上下文
     */
    public abstract void off(T moduleData, PluginContext context);
}
