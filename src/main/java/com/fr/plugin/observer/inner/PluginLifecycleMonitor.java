package com.fr.plugin.observer.inner;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.fun.Level;

/**
 * 一个监听插件的容器生命周期的插件
 * <br/>
 * <p>
 * 插件的自身生命周期分为：install，uninstall，run，stop，upgrade
 */
public interface PluginLifecycleMonitor extends Level {

    /**
     * API level of this interface; AbstractPluginLifecycleMonitor returns the same value 1 from
     * currentAPILevel, so change both together.
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * 插件run的时候
     *
     * @param context 上下文。
     */
    void afterRun(PluginContext context);

    /**
     * 插件stop的时候
     *
     * @param context 上下文。
     */
    void beforeStop(PluginContext context);

    /**
     * 插件安装后
     *
     * @param context 上下文
     */
    void afterInstall(PluginContext context);

    /**
     * 插件卸载前
     *
     * @param context 上下文
     */
    void beforeUninstall(PluginContext context);

    /**
     * 插件升级后
     *
     * @param context 上下文
     */
    void afterUpdate(PluginContext context);
}
