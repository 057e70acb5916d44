/*
 * Detector for the standalone, non-shared state service, where no server has to be reached.
 * pingAndSet turns share mode off and sets the type to standalone, reporting whether share mode
 * was on before. The parameters it receives are ignored, while getStateServiceConfig still reports
 * the stored Redis host and port.
 */
package com.fr.store.detector.impl;

import com.fr.config.Configuration;
import com.fr.store.StateServerConfig;
import com.fr.store.detector.Detector;
import com.fr.store.detector.assist.DefaultDetectorParameterCollection;
import com.fr.store.detector.assist.DetectorParameterCollection;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.HashMap;
import java.util.Map;

public class StandaloneDetector implements Detector {
    private static final String STANDALONE = "standalone";
    private static final String HOST_CONF_KEY = "host";
    private static final String PORT_CONF_KEY = "port";
    private static volatile StandaloneDetector instance;

    private StandaloneDetector() {
    }

    public static StandaloneDetector getInstance() {
        if (instance == null) {
            synchronized (StandaloneDetector.class) {
                if (instance == null) {
                    instance = new StandaloneDetector();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean accept(String type) {
        return STANDALONE.equals(type);
    }

    @Override
    public String getType() {
        return STANDALONE;
    }

    @Override
    public Detector build() {
        return getInstance();
    }



    @Override
    public boolean pingAndSet(DetectorParameterCollection parameterCollection) throws Exception {
        // Read before the update: it is true when share mode was on, so only a switch away from
        // shared mode counts as a change.
        boolean hasChanged = !StateServerConfig.getInstance().isShareMode();
        Configurations.update(new Worker() {
            @Override
            public void run() {
                StateServerConfig.getInstance().setShareMode(false);
                StateServerConfig.getInstance().setType(STANDALONE);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                // Only StateServerConfig is changed by run(), so it is the only target.
                return new Class[]{StateServerConfig.class};
            }
        });
        return hasChanged;
    }

    @Override
    public void ping(DetectorParameterCollection parameterCollection) throws Exception {

    }

    @Override
    public DetectorParameterCollection getStateServiceConfig() {
        DetectorParameterCollection detectorParameterCollection = new DefaultDetectorParameterCollection();
        Map map = new HashMap(2);
        map.put(HOST_CONF_KEY, RedisConfig.getInstance().getHost());
        map.put(PORT_CONF_KEY, RedisConfig.getInstance().getPort());
        detectorParameterCollection.setConfig(map);
        return detectorParameterCollection;
    }

    @Override
    public boolean testConnection() throws Exception {
        // Returns false without trying any connection.
        return false;
    }
}
