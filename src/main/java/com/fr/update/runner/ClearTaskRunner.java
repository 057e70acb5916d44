/*
 * Removes the scheduled job named clearTask in group updateTask if the scheduler has it, logging
 * any failure instead of throwing.
 */
package com.fr.update.runner;

import com.fr.third.v2.org.quartz.JobKey;

public class ClearTaskRunner extends ScheduleTaskRunner {

    public static final String LAUNCH_DESCRIPTION = " clear cache task";

    public static final String JOB_NAME = "clearTask";

    public static final String JOB_GROUP = "updateTask";

    @Override
    public void run() {
        clearIfExist(new JobKey(JOB_NAME, JOB_GROUP));
    }
}
