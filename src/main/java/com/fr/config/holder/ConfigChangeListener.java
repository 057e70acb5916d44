package com.fr.config.holder;

/**
 * an interface must be implemented for monitoring configuration changes
 */
public interface ConfigChangeListener extends ConfigAware {
    /**
     * Called after a configuration class this listener accepts has been invalidated.
     */
    void change();
}
