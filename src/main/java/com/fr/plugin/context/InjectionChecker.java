package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

/**
 * 注入状态的检查接口
 *
 * @see com.fr.plugin.injectable.PluginModule
 */
public interface InjectionChecker {

    /**
     * 当前插件是否注入了指定名称的对象
     *
     * @param name 注入对象的名称
     * @return 是否
     */
    boolean contain(String name);

    /**
     * 当前插件是否对指定的模块进行了注入
     *
     * @param module 模块
     * @return 是否
     */
    boolean contain(PluginModule module);

    /**
     * 当前插件对指定的模块中是否注入了指定名称的对象
     *
     * @param module 模块
     * @param name   注入对象的名称
     * @return 是否
     */
    boolean contain(PluginModule module, String name);

    /**
     * 是否为主类名称
     * <p>
     * 主类需要时对应插件单例名称
     *
     * @param className 类名称
     * @return 是否
     */
    boolean isMainClass(String className);

}
