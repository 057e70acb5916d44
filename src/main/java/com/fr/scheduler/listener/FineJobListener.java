/*
 * Quartz job listener that logs each job phase at debug level and forwards the same callback to
 * every listener registered with ScheduleJobManager whose paired filter accepts the job context.
 */
package com.fr.scheduler.listener;

import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.stable.collections.combination.Pair;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobExecutionException;
import com.fr.third.v2.org.quartz.JobListener;

/**
 * provide more job listener
 */
public class FineJobListener implements JobListener {

    @Override
    public String getName() {
        // Quartz identifies listeners by this name, so it must not clash with other registered job
        // listeners.
        return "logger";
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        FineLoggerFactory.getLogger().debug("Schedule job will be executed: {}", context.getJobDetail().getKey().getName());
        // The registered list is read afresh on each callback, so newly added listeners apply from
        // the next job; delegates run in list order, and an exception from one skips the rest.
        for (Pair<JobListener, ScheduleJobListenerFilter> pair : ScheduleJobManager.getInstance().getJobListeners()) {
            if (pair.getSecond().accept(context)) {
                pair.getFirst().jobToBeExecuted(context);
            }
        }
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
        FineLoggerFactory.getLogger().debug("Schedule job has been vetoed: {}", context.getJobDetail().getKey().getName());
        for (Pair<JobListener, ScheduleJobListenerFilter> pair : ScheduleJobManager.getInstance().getJobListeners()) {
            if (pair.getSecond().accept(context)) {
                pair.getFirst().jobExecutionVetoed(context);
            }
        }
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        FineLoggerFactory.getLogger().debug("Schedule job was executed: {}", context.getJobDetail().getKey().getName());
        for (Pair<JobListener, ScheduleJobListenerFilter> pair : ScheduleJobManager.getInstance().getJobListeners()) {
            if (pair.getSecond().accept(context)) {
                // jobException is passed through unchanged and is null when the job finished
                // without throwing.
                pair.getFirst().jobWasExecuted(context, jobException);
            }
        }
    }
}
