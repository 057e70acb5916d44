/*
 * Holds the state service health detector's settings as configuration-backed values, reached
 * through a lazily fetched shared instance. Getters read the current held value and setters write
 * through the holder.
 */
package com.fr.store.health.config;

import com.fr.config.ConfigContext;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.health.detector.config.AbstractMonitorConfig;

public class StateServiceHealthConfig extends AbstractMonitorConfig {

    private static volatile StateServiceHealthConfig instance;

    /**
     * Fetches the instance from ConfigContext on the first call and caches it in the volatile
     * field, so later calls reuse the cached instance.
     */
    public static StateServiceHealthConfig getInstance() {

        if (instance == null) {
            instance = ConfigContext.getConfigInstance(StateServiceHealthConfig.class);
        }

        return instance;
    }

    /**
     * The holder starts at 60 until configuration under the detectorInterval key replaces it.
     */
    @Identifier("detectorInterval")
    private Conf<Integer> detectorInterval = Holders.simple(60);

    @Override
    public int getDetectorInterval() {
        return detectorInterval.get();
    }

    @Override
    public void setDetectorInterval(int interval) {
        this.detectorInterval.set(interval);
    }

    /**
     * The holder starts at 30 until configuration under the responseTimeout key replaces it.
     */
    @Identifier("responseTimeout")
    private Conf<Integer> responseTimeout = Holders.simple(30);

    public int getResponseTimeout() {

        return responseTimeout.get();
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout.set(responseTimeout);
    }
}
