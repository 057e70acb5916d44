/*
 * Creator for the default update type. It supplies a launch task that copies the files described
 * by the stored attribute, and no cron task.
 */
package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.cron.CronUpdateTask;
import com.fr.update.task.DefaultLaunchTask;
import com.fr.update.task.UpdateTask;

import org.jetbrains.annotations.Nullable;

public class DefaultTaskCreator extends AbstractUpdateTaskCreator {

    private final UpdateTaskAttr ATTR;

    public DefaultTaskCreator(UpdateTaskAttr attr) {
        this.ATTR = attr;
    }

    @Nullable
    @Override
    public CronUpdateTask cronTask() {
        // Inherits null, so no cron job comes from this creator.
        return super.cronTask();
    }

    @Nullable
    @Override
    public UpdateTask launchTask() {
        return new DefaultLaunchTask(ATTR);
    }
}
