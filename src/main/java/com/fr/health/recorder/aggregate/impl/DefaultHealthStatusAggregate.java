/*
 * Keeps at most one health detail per module type in a concurrent map, where a newer report for a
 * type replaces the older one; the map is exposed directly through getHealthItems.
 */
package com.fr.health.recorder.aggregate.impl;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.recorder.aggregate.FineHealthStatusAggregate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultHealthStatusAggregate implements FineHealthStatusAggregate {
    ConcurrentHashMap<FineHealthDetails.Type, FineHealthDetails> healthItems = new ConcurrentHashMap<FineHealthDetails.Type, FineHealthDetails>();

    public Map<FineHealthDetails.Type, FineHealthDetails> getHealthItems() {
        return healthItems;
    }

    @Override
    public boolean addHealthItem(FineHealthDetails item) {
        assert item != null;
        // Returns true only when the replaced entry equals the new one, meaning nothing changed; a
        // first entry for a type (put returns null) or any differing field gives false.
        return item.equals(healthItems.put(item.moduleType(), item));
    }

    @Override
    public FineHealthDetails[] getHealthDetails() {
        return healthItems.values().toArray(new FineHealthDetails[0]);
    }
}
