package com.fr.plugin.manage;

/**
 * Plugin ClassPool
 *
 */
public interface PluginResourcePool extends PluginResourceLoader {


    /**
     * find the class, it will search all loaded plugin.
     *
     * @param className class name
     * @return The class.
     * @throws ClassNotFoundException if the class is not found.
     */
    Class classForName(String className) throws ClassNotFoundException;

}
