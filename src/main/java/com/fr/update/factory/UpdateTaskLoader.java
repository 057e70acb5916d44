/*
 * Builds update tasks from task attributes. Each attribute's type picks a registered factory, the
 * factory yields a creator, and the creator's launch and cron tasks go into two separate
 * collectors. Factories must be registered before load is called, because attributes whose type
 * has no factory are skipped. Callers read the finished lists through cronTasks and launchTasks.
 */
package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.base.UpdateTaskType;
import com.fr.update.collect.UpdateTaskCollector;
import com.fr.update.collect.UpdateTaskCollectorImpl;
import com.fr.update.cron.CronUpdateTask;
import com.fr.update.task.UpdateTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UpdateTaskLoader {

    private final Map<UpdateTaskType, UpdateTaskFactory> map = new HashMap<UpdateTaskType, UpdateTaskFactory>();

    private final UpdateTaskCollector<CronUpdateTask> cronCollector = new UpdateTaskCollectorImpl<CronUpdateTask>();

    private final UpdateTaskCollector<UpdateTask> localCollector = new UpdateTaskCollectorImpl<UpdateTask>();

    /**
     * Holds one factory per type; registering again for the same type replaces the earlier
     * factory.
     */
    public void register(UpdateTaskType type, UpdateTaskFactory factory) {
        map.put(type, factory);
    }

    public void load(Iterable<UpdateTaskAttr> iterable) {
        for (UpdateTaskAttr attr : iterable) {
            load(attr);
        }
    }

    public void load(UpdateTaskAttr attr) {
        UpdateTaskFactory factory = select(attr.getType());
        if (factory == null) {
            return;
        }
        UpdateTaskCreator creator = factory.create(attr);
        UpdateTask task = creator.launchTask();
        localCollector.collect(task);
        // The launch task is collected for every attribute that has a factory, but the cron task
        // only for attributes marked for cron update.
        if (attr.isCronUpdate()) {
            CronUpdateTask cronTask = creator.cronTask();
            cronCollector.collect(cronTask);
        }
    }

    public List<CronUpdateTask> cronTasks() {
        return cronCollector.complete();
    }

    public List<UpdateTask> launchTasks() {
        return localCollector.complete();
    }

    @Nullable
    private UpdateTaskFactory select(UpdateTaskType type) {
        return map.get(type);
    }
}
