/*
 * Supplies, for one task attribute, an optional scheduled task and an optional task that runs once
 * at launch.
 */
package com.fr.update.factory;

import com.fr.update.cron.CronUpdateTask;
import com.fr.update.task.UpdateTask;

import org.jetbrains.annotations.Nullable;

public interface UpdateTaskCreator {

    @Nullable
    CronUpdateTask cronTask();

    @Nullable
    UpdateTask launchTask();
}
