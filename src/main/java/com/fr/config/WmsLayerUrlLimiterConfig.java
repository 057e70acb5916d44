/*
 * Stores one integer limit, defaulting to 100, as a configuration fetched once from ConfigContext
 * and cached in a volatile field; the getter and setter go through its Conf holder.
 */
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class WmsLayerUrlLimiterConfig extends DefaultConfiguration {
    private static volatile WmsLayerUrlLimiterConfig instance = null;

    public static WmsLayerUrlLimiterConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(WmsLayerUrlLimiterConfig.class);
        }
        return instance;
    }

    private Conf<Integer> wmsLimiter = Holders.simple(100);

    public int getWmsLimiter() {
        return wmsLimiter.get();
    }

    public void setWmsLimiter(int wmsLimiter) {
        this.wmsLimiter.set(wmsLimiter);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WmsLayerUrlLimiterConfig wmsLayerUrlLimiterConfig = (WmsLayerUrlLimiterConfig) super.clone();
        // Cloning the holder keeps a copy's setter from changing the original's value.
        wmsLayerUrlLimiterConfig.wmsLimiter = (Conf<Integer>) wmsLimiter.clone();
        return wmsLayerUrlLimiterConfig;
    }
}
