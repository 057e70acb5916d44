/*
 * Shared helper for runners that removes a scheduler job by key when the job exists.
 */
package com.fr.update.runner;

import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.third.v2.org.quartz.JobKey;

public abstract class ScheduleTaskRunner implements UpdateTaskRunner {

    /**
     * Returns true when the job was absent or was removed, and false only if the check or removal
     * threw; the error is logged, not rethrown.
     */
    protected boolean clearIfExist(JobKey key) {
        boolean success = true;
        try {
            if (ScheduleJobManager.getInstance().checkJobIsExist(
                    key.getName(), key.getGroup())) {
                ScheduleJobManager.getInstance().removeJob(
                        key.getName(), key.getGroup());
            }
        } catch (Exception e) {
            success = false;
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return success;
    }
}
