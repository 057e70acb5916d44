package com.fr.module;

import com.fr.stable.lifecycle.Lifecycle;

/**
 * A module
 * 一个模块
 *
 */
public abstract class Module extends ContextWrapper implements ModuleSelector, Lifecycle {

    /**
     * 模块名称
     *
     * @return 模块名称
     */
    public abstract String getName();

    /**
     * 模块对应的激活器。可以是其子类
     *
     * @return 模块对应的激活器
     */
    public abstract Class<? extends Activator> getRelevantActivator();

    /**
     * 模块内的一些属性。
     *
     * @param key 属性名
     * @return 模块中的属性
     */
    public abstract String getAttribute(ModuleAttribute key);

}
