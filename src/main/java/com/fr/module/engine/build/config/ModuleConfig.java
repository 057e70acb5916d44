/*
 * Contract for reading and linking one module config node. FineModuleConfig implements it,
 * ModuleConfigFactory builds and links trees of it, and ModuleBuilder turns such a tree into
 * modules, reading names, attributes and subs through these methods.
 */
package com.fr.module.engine.build.config;

import com.fr.module.ModuleAttribute;

import java.util.List;
import java.util.Map;

/**
 * 模块配置文件的抽象
 */
public interface ModuleConfig {
    /**
     * 模块的名字
     */
    String getName();

    /**
     * 本模块配置文件的路径
     */
    String getConfigPath();

    /**
     * true表示本模块的ref将以本配置文件路径为相对路径（默认第一层）
     */
    boolean isRelativeRoot();

    /**
     * 对应module.xml上的"ref"属性值
     */
    String getRef();

    /**
     * 获取标签属性对应的值
     */
    String getAttribute(ModuleAttribute attribute);

    Map<ModuleAttribute, String> getAttributes();

    ModuleConfig getParent();

    /**
     * 本模块的子模块
     */
    List<ModuleConfig> getSubs();

    /**
     * 设置父模块
     *
     * @param config 父模块的配置文件
     */
    void setParent(ModuleConfig config);

    /**
     * 手动添加子模块
     *
     * @param sub 子模块的配置文件
     */
    void addSub(ModuleConfig sub);


}
