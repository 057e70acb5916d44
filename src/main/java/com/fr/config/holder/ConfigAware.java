/*
 * Filter that tells whether a given configuration class concerns the implementer.
 */
package com.fr.config.holder;

import com.fr.config.Configuration;

public interface ConfigAware {
    boolean accept(Class<? extends Configuration> config);
}
