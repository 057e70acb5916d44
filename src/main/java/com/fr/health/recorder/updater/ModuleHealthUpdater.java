/*
 * Turns raw health updates into detail objects, stores them in the aggregate, and fires an
 * UPDATE_HEALTH event carrying the current node id and the new detail whenever the stored state
 * for that module type differs from the previous one.
 */
package com.fr.health.recorder.updater;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.event.EventDispatcher;
import com.fr.health.assist.ModuleHealthCommand;
import com.fr.health.recorder.aggregate.FineHealthStatusAggregate;
import com.fr.health.recorder.item.DefaultModuleHealthDetails;
import com.fr.stable.collections.combination.Pair;
import com.fr.web.core.cluster.ClusterStatusHelper;

public class ModuleHealthUpdater {
    FineHealthStatusAggregate aggregate;

    public ModuleHealthUpdater(FineHealthStatusAggregate aggregate) {
        this.aggregate = aggregate;
    }

    public FineHealthStatusAggregate getHealthAggregate() {
        return aggregate;
    }

    public void updateHealthInfo(FineHealthDetails.Type type, FineHealthDetails.Level level, String detail) {
        // The shorter form fixes the priority at ATTENTION.
        this.updateHealthInfo(type, level, detail, FineHealthDetails.Priority.ATTENTION);
    }

    public void updateHealthInfo(FineHealthDetails.Type type, FineHealthDetails.Level level, String detail, FineHealthDetails.Priority priority) {
        // Example: two reports for one type with level DEATH and detail "x" fire once; a third
        // with detail "y" fires again, since the aggregate compares all fields including the node
        // name set here.
        FineHealthDetails item = DefaultModuleHealthDetails.build(type, level, detail, priority);

        // only broadcast when the state actually changed
        if (!aggregate.addHealthItem(item)) {
            EventDispatcher.fire(ModuleHealthCommand.UPDATE_HEALTH, new Pair<String, FineHealthDetails>(ClusterStatusHelper.getCurrentNodeId(), item));
        }
    }
}
