package com.fr.scheduler.job;

/**
 * 定时任务的状态, as ScheduleJobManager works it out from the job's triggers.
 */
public enum JobState {

    /**
     * waiting for its next fire time
     */
    RUNNING,

    /**
     * running right now
     */
    EXECUTING,

    /**
     * paused
     */
    PAUSED,

    /**
     * will not fire again (or no longer exists)
     */
    COMPLETED
}
