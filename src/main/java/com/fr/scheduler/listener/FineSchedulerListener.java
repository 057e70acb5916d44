/*
 * Quartz scheduler listener that records job and scheduler lifecycle changes at info level and
 * scheduler errors at error level with their cause. Callbacks about triggers do nothing.
 */
package com.fr.scheduler.listener;

import com.fr.log.FineLoggerFactory;
import com.fr.third.v2.org.quartz.JobDetail;
import com.fr.third.v2.org.quartz.JobKey;
import com.fr.third.v2.org.quartz.SchedulerException;
import com.fr.third.v2.org.quartz.SchedulerListener;
import com.fr.third.v2.org.quartz.Trigger;
import com.fr.third.v2.org.quartz.TriggerKey;

/**
 * stand for quartz scheduler inner events
 */
public class FineSchedulerListener implements SchedulerListener {
    /**
     * The trigger scheduling, unscheduling, finalization, pause and resume callbacks are empty;
     * only the job and scheduler callbacks further down write to the log.
     */
    @Override
    public void jobScheduled(Trigger trigger) {

    }

    @Override
    public void jobUnscheduled(TriggerKey triggerKey) {

    }

    @Override
    public void triggerFinalized(Trigger trigger) {

    }

    @Override
    public void triggerPaused(TriggerKey triggerKey) {

    }

    @Override
    public void triggersPaused(String triggerGroup) {

    }

    @Override
    public void triggerResumed(TriggerKey triggerKey) {

    }

    @Override
    public void triggersResumed(String triggerGroup) {

    }

    @Override
    public void jobAdded(JobDetail jobDetail) {
        // Only the key's name is logged, not its group, so jobs with the same name in different
        // groups produce identical lines.
        FineLoggerFactory.getLogger().info("ADD JOB: " + jobDetail.getKey().getName());
    }

    @Override
    public void jobDeleted(JobKey jobKey) {
        FineLoggerFactory.getLogger().info("DELETED JOB: " + jobKey.getName());
    }

    @Override
    public void jobPaused(JobKey jobKey) {
        FineLoggerFactory.getLogger().info("PAUSED JOB: " + jobKey.getName());
    }

    @Override
    public void jobsPaused(String jobGroup) {
        // A group-wide pause uses the same prefix as a single job pause but prints the group name,
        // so the text alone does not tell the two apart.
        FineLoggerFactory.getLogger().info("PAUSED JOB: " + jobGroup);
    }

    @Override
    public void jobResumed(JobKey jobKey) {
        FineLoggerFactory.getLogger().info("RESUMED JOB: " + jobKey.getName());
    }

    @Override
    public void jobsResumed(String jobGroup) {
        FineLoggerFactory.getLogger().info("RESUMED JOB: " + jobGroup);
    }

    @Override
    public void schedulerError(String msg, SchedulerException cause) {
        // The message and exception go to the error log together, keeping the stack trace of the
        // cause.
        FineLoggerFactory.getLogger().error(msg, cause);
    }

    @Override
    public void schedulerInStandbyMode() {
        FineLoggerFactory.getLogger().info("scheduler in stand by mode");
    }

    @Override
    public void schedulerStarted() {
        FineLoggerFactory.getLogger().info("scheduler has started!");
    }

    @Override
    public void schedulerStarting() {
        FineLoggerFactory.getLogger().info("scheduler is starting...");
    }

    @Override
    public void schedulerShutdown() {
        FineLoggerFactory.getLogger().info("scheduler has shutdown");
    }

    @Override
    public void schedulerShuttingdown() {
        FineLoggerFactory.getLogger().info("scheduler is shutting down...");
    }

    @Override
    public void schedulingDataCleared() {
        FineLoggerFactory.getLogger().info("scheduling data cleared");
    }

}
