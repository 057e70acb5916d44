/*
 * Registry of detector clients keyed by FineHealthDetails.Type, so each type holds one client and
 * a later registration replaces the map entry. Starting calls loopHealthDetect and stopping calls
 * stopLoopHealthDetect. The blacklist is read from ModuleHealthDetectorConfig on each call and
 * compared with the type's name(), so config changes affect later starts.
 */
package com.fr.health.detector.impl;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.detector.FineHealthDetectorClient;
import com.fr.health.detector.config.ModuleHealthDetectorConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthDetectorAggregate {
    /**
     * key type
     * value 客户端
     */
    private final Map<FineHealthDetails.Type, FineHealthDetectorClient> detectors = new HashMap<FineHealthDetails.Type, FineHealthDetectorClient>();

    /**
     * 注册 active检测器
     *
     * @param detectorClient detectorClient
     * @param autostart      autostart
     */
    public void registerActiveDetector(FineHealthDetectorClient detectorClient, boolean autostart) {
        if (detectorClient == null) {
            return;
        }

        // Stored before the blacklist check, so blacklisted detectors are still kept, but
        // startAllDetector does not start them.
        detectors.put(detectorClient.key(), detectorClient);

        // With blacklist ["X"] and a key whose name() is "X", this returns without starting even
        // when autostart is true.
        if (newList(ModuleHealthDetectorConfig.getInstance().getBlacklist()).contains(detectorClient.key().name())) {
            return;
        }
        if (autostart) {
            startDetector(detectorClient.key());
        }
    }

    /**
     * 注销
     * @param detectorClient
     */

    public void unRegisterDetector(FineHealthDetectorClient detectorClient) {
        if (detectorClient == null) {
            return;
        }
        // The loop is stopped before removal so the detector does not keep running after it is
        // gone from the map.
        detectors.get(detectorClient.key()).stopLoopHealthDetect();
        detectors.remove(detectorClient.key());
    }

    public void startDetector(FineHealthDetails.Type type) {
        // Uses the client now mapped to the type.
        detectors.get(type).loopHealthDetect();
    }

    public void startAllDetector() {
        // Starts every registered detector whose type is not on the blacklist.
        List<?> blacklist = newList(ModuleHealthDetectorConfig.getInstance().getBlacklist());
        // HashMap order, so the order detectors start in is not fixed.
        for (FineHealthDetails.Type detectorKey : detectors.keySet()) {
            if (blacklist.contains(detectorKey.name())) {
                continue;
            }
            detectors.get(detectorKey).loopHealthDetect();
        }
    }

    public void stopAllDetector() {
        // Ignores the blacklist and stops every registered detector, including ones never started.
        for (FineHealthDetails.Type detectorKey : detectors.keySet()) {
            detectors.get(detectorKey).stopLoopHealthDetect();
        }
    }

    /**
     * Copies the array into an ArrayList so contains can be used.
     */
    private <T> List<T> newList(T... elements) {
        List<T> list = new ArrayList<T>();
        Collections.addAll(list, elements);
        return list;
    }
}
