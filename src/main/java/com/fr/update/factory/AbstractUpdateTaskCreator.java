/*
 * Base creator whose cron and launch tasks are both null, so a subclass overrides only the kinds
 * of task it supplies.
 */
package com.fr.update.factory;

import com.fr.update.cron.CronUpdateTask;
import com.fr.update.task.UpdateTask;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractUpdateTaskCreator implements UpdateTaskCreator {

    @Nullable
    @Override
    public CronUpdateTask cronTask() {
        return null;
    }

    @Nullable
    @Override
    public UpdateTask launchTask() {
        return null;
    }
}
