package com.fr.update.utils;

import com.fr.third.v2.org.quartz.JobKey;
import com.fr.update.constants.ResourceUpdateConstants;
import com.fr.update.cron.CronUpdateTask;

/**
 * Helpers for scheduling resource update tasks.
 */
public class ResourceUpdateUtil {

    private ResourceUpdateUtil() {
    }

    /**
     * the job key of a cron update task: its sign and its cron expression, in the update task
     * group, so that the same task with another cron is another job
     *
     * @param task cron update task
     * @param cron cron expression of the task
     * @return job key
     */
    public static JobKey jobKeys(CronUpdateTask task, String cron) {
        // Example: sign "a" with cron "0 0 12 * * ?" gives the name "a_0 0 12 * * ?"; any other
        // cron gives a different key.
        return new JobKey(task.key().sign() + "_" + cron, ResourceUpdateConstants.JOB_GROUP);
    }
}
