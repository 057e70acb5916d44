package com.fr.plugin.basic;

/**
 * 抽象插件文件夹
 */
public abstract class AbstractPluginFolder implements PluginFolder {
}
