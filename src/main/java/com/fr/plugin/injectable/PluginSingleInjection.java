package com.fr.plugin.injectable;

import com.fr.plugin.basic.AttributeReadable;

/**
 * One object declared in a plugin XML file, described by its tag name, object, class and owning
 * plugin id.
 */
public interface PluginSingleInjection extends AttributeReadable {

    /**
     * 获取在插件XML文件里面填写的名字信息，用于匹配对应的实现代理
     * @see com.fr.plugin.injectable.PluginInjectionValidator 插件注入验证器里面验证
     * @return 在插件XML文件里面填写的名字信息
     */
    String getName();

    /**
     * 获取执行注入的对象本身
     * @return 插件xml文件里面对应的对象
     */
    Object getObject();

    /**
     * 获取执行注入的对象类型
     *
     * @return 注入的对象类型
     */
    Class<?> getObjectClass();

    /**
     * 获取注入的对象所在的插件id
     *
     * @return 插件id
     */
    String getPluginID();
}
