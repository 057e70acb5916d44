/*
 * Base for scheduled update tasks. The cron settings are parsed once from the task's attributes,
 * and getAttr returns null when no cron expression is set.
 */
package com.fr.update.cron;

import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.cron.attr.CronUpdateAttr;
import com.fr.update.task.AbstractUpdateTask;

public abstract class CronUpdateTask extends AbstractUpdateTask implements CronUpdateContext {

    private final CronUpdateAttr cronAttr;

    public CronUpdateTask(UpdateTaskAttr attr) {
        this.cronAttr = CronUpdateAttr.create(attr.getAttributes());
    }

    @Override
    public CronUpdateAttr getAttr() {
        return cronAttr;
    }
}
