package com.fr.plugin.context;

import com.fr.common.annotations.Open;
import com.fr.plugin.injectable.PluginModule;

import java.util.Set;

/**
 * 插件运行时视图
 */
@Open
public interface PluginRuntime extends InjectionChecker {

    /**
     * 获取对类型的对象的注入实例对象
     *
     * @param name 注入对象的名称
     * @param <T>  注册对象类型
     * @return 集合
     */
    <T> Set<T> get(String name);

    /**
     * 获取指定类型的注入对象
     * <p>
     * 返回的结果可能存在重复
     */
    <T> Set<T> get(PluginModule module, String name);

    /**
     * 获取对指定模块的注入
     * <p>
     * 返回的结果可能存在重复
     */
    Set<?> get(PluginModule module);

    /**
     * 获取当前插件所有注入
     */
    Set<?> get();

}
