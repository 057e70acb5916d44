package com.fr.plugin.injectable;

/**
 * 为适应插件的代码模块化，可以根据插件的模块注册或者去注册相关注入
 * 两者存在一组关系，看相关实现类
 */
public interface PluginModuleAgent {

    /**
     * 注册单个插件对象到工程中去
     *
     * @param pluginSingleInjection 需要注册到工程中的对象
     */
    void mount(PluginSingleInjection pluginSingleInjection);

    /**
     * 反注册插件对象从工程中去
     *
     * @param pluginSingleInjection 需要从工程中卸载掉的对象
     */
    void demount(PluginSingleInjection pluginSingleInjection);
}
