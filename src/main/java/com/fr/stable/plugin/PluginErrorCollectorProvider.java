package com.fr.stable.plugin;

/**
 * 收集加载出错的插件
 */
public interface PluginErrorCollectorProvider {

    /**
     * 出错的插件ID
     *
     * @return 插件ID
     */
    String[] getErrorPlugins();
}
