/*
 * Configuration holding the ignore flag, false by default, which conditions read through
 * ignored(). getInstance fetches the instance from ConfigContext lazily on first use and caches it
 * in a volatile static field.
 */
package com.fr.interruption;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class InterruptionConfig extends DefaultConfiguration {

    public static volatile InterruptionConfig config = null;

    private Conf<Boolean> ignore= Holders.simple(false);

    public static InterruptionConfig getInstance() {
        if(config == null) {
            config = ConfigContext.getConfigInstance(InterruptionConfig.class);
        }
        return config;
    }

    public boolean ignored() {
        return ignore.get();
    }
}
