package com.fr.config;

/**
 * Configuration whose name space is the simple name of its class.
 */
public abstract class DefaultConfiguration extends Configuration {

    @Override
    public String getNameSpace() {
        // Renaming the class moves its values to a new name space.
        return getClass().getSimpleName();
    }
}
