/*
 * Contract for collecting health details and returning all held entries.
 */
package com.fr.health.recorder.aggregate;

import com.fr.cluster.core.FineHealthDetails;

public interface FineHealthStatusAggregate {

    boolean addHealthItem(FineHealthDetails item);

    FineHealthDetails[] getHealthDetails();
}
