/*
 * Clinic that passes detector start, stop and registration to the HealthDetectorAggregate given to
 * its constructor. Each registration also writes a HEALTH record with INIT_HEALTH_INFO and
 * ATTENTION priority under the detector's key. That record goes to the recorder from
 * FineModuleHealthFactory, so a recorder must be registered first, as ModuleHealActivator does.
 */
package com.fr.health.detector.impl;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.assist.ModuleHealthConstant;
import com.fr.health.detector.FineHealthClinic;
import com.fr.health.detector.FineHealthDetectorClient;
import com.fr.health.factory.FineModuleHealthFactory;

/**
 * @Description 默认健康检测诊所
 */
public class DefaultHealthClinic implements FineHealthClinic {
    private final HealthDetectorAggregate AGGREGATE;

    public DefaultHealthClinic(HealthDetectorAggregate aggregate) {
        this.AGGREGATE = aggregate;
    }

    @Override
    public void registerActiveDetector(FineHealthDetectorClient activeFineHealthDetectorClient) {
        // The one-argument form always autostarts.
        registerActiveDetector(activeFineHealthDetectorClient, true);
    }

    @Override
    public void registerActiveDetector(FineHealthDetectorClient activeFineHealthDetectorClient, boolean autostart) {
        // A null detector is ignored, and no record is written.
        if (activeFineHealthDetectorClient == null) {
            return;
        }
        AGGREGATE.registerActiveDetector(activeFineHealthDetectorClient, autostart);
        // Runs even when the aggregate skipped starting a blacklisted detector, so it still shows
        // "module Initializing".
        initDetectorDefaultResult(activeFineHealthDetectorClient);
    }

    private void initDetectorDefaultResult(FineHealthDetectorClient activeFineHealthDetectorClient) {
        FineModuleHealthFactory.getRecorder().updateHealthInfo(activeFineHealthDetectorClient.key(),
                FineHealthDetails.Level.HEALTH, ModuleHealthConstant.INIT_HEALTH_INFO, FineHealthDetails.Priority.ATTENTION);
    }

    @Override
    public void startAllDetectors() {
        AGGREGATE.startAllDetector();
    }

    @Override
    public void stop() {
        AGGREGATE.stopAllDetector();
    }

    @Override
    public void unRegisterActiveDetector(FineHealthDetectorClient activeFineHealthDetectorClient) {
        if (activeFineHealthDetectorClient == null) {
            return;
        }
        // Only the aggregate changes; the recorder keeps the detector's last record.
        AGGREGATE.unRegisterDetector(activeFineHealthDetectorClient);
    }
}
