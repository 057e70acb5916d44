package com.fr.plugin.manage;

/**
 * Factory used when the Engine starts up.
 */
public interface EngineClassLoaderFactory {

    /**
     * Creates the class loader used to instantiate the Engine.
     */
    ClassLoader create() throws Exception;
}
