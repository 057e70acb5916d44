package com.fr.module.engine.build.config;

/**
 * Resolves a config path into a config tree, following ref nodes into further config files.
 */
interface ConfigFactory {
    /**
     * 提供一个下降的解析节点的方式。
     * <p>
     * 解析时有可能出现ref节点，而ref实际上是指向另一个module配置文件。
     *
     * @param ref module配置文件
     * @return 下降后的配置文件
     */
    ModuleConfig downParse(String ref);
}
