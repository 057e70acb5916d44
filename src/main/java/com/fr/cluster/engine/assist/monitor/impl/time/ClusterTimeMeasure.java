package com.fr.cluster.engine.assist.monitor.impl.time;

/**
 * A function api for time.
 */
public interface ClusterTimeMeasure {


    /**
     * Get the time of system.
     *
     * @param targetIp target node ip to be measured.
     *
     * @return The time of system.
     */
    long getCurrentTime(String targetIp);
}
