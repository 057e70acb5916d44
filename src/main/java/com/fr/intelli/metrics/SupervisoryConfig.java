/*
 * Holds the supervision setting for the estimated memory of one calculated cell, read through one
 * shared instance that is fetched lazily from ConfigContext.
 */
package com.fr.intelli.metrics;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Settings of the supervision of running reports.
 */
public class SupervisoryConfig extends DefaultConfiguration {

    private static volatile SupervisoryConfig instance = null;

    /**
     * Estimated memory of one calculated cell, in bytes.
     */
    private static final long DEFAULT_UNIT_MEMORY = 1024L;

    private Conf<Long> unitMemory = Holders.simple(DEFAULT_UNIT_MEMORY);

    public static SupervisoryConfig getInstance() {
        // The instance is fetched from ConfigContext on the first call and kept in the volatile
        // field, and later calls return the kept one.
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(SupervisoryConfig.class);
        }
        return instance;
    }

    public long getUnitMemory() {
        return unitMemory.get();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SupervisoryConfig cloned = (SupervisoryConfig) super.clone();
        // super.clone() copies the reference to the same Conf holder, so the clone is given its
        // own holder from unitMemory.clone().
        cloned.unitMemory = (Conf<Long>) unitMemory.clone();
        return cloned;
    }
}
