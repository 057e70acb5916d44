/*
 * Holds two module keys, both typed to ClusterScheduleJob, for registering scheduled monitoring
 * jobs.
 */
package com.fr.cluster.engine.assist.monitor;

import com.fr.module.BaseStableKey;
import com.fr.module.StableKey;

/**
 * 集群监控KEY
 */
public abstract class ClusterMonitorKey {
    public static final StableKey<ClusterScheduleJob> KEY = new BaseStableKey<>();
    public static final StableKey<ClusterScheduleJob> PERVASIVE_TASK_KEY = new BaseStableKey<>();
}
