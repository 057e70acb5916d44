/*
 * Registers repeating Quartz jobs through ScheduleJobManager and removes them again, as a lazily
 * created singleton. Each public add method settles on a JobKey and asks shouldAdd whether that
 * key is already scheduled. If it is not, the private builder makes a trigger with the same name
 * and group as the job. The trigger starts at the given time, repeats forever at a fixed interval,
 * and is handed over with an empty parameter map. Add failures are logged rather than thrown, so
 * callers cannot tell from the call whether a job was registered.
 */
package com.fr.cluster.engine.assist.monitor.schedule;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.QuartzContext;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.JobKey;
import com.fr.third.v2.org.quartz.Scheduler;
import com.fr.third.v2.org.quartz.SchedulerException;
import com.fr.third.v2.org.quartz.SimpleScheduleBuilder;
import com.fr.third.v2.org.quartz.Trigger;
import com.fr.third.v2.org.quartz.TriggerBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ClusterScheduleJobExecutor {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private volatile static ClusterScheduleJobExecutor instance = null;

    private ClusterScheduleJobExecutor() {

    }

    /**
     * The second null check inside the lock means two threads racing on the first call still
     * create only one executor.
     */
    public static ClusterScheduleJobExecutor getInstance() {
        if (instance == null) {
            synchronized (ClusterScheduleJobExecutor.class) {
                if (instance == null) {
                    instance = new ClusterScheduleJobExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * Uses the job's own key, description, start date, interval and class; any exception from
     * these getters or from registration is logged and swallowed.
     */
    public <T extends FineScheduleJob> void addScheduleJob(ClusterScheduleJob clusterScheduleJob) {
        try {
            if (!shouldAdd(clusterScheduleJob.getJobKey())) {
                return;
            }
            this.addScheduleJob(clusterScheduleJob.getJobKey(), clusterScheduleJob.getJobDescription(), clusterScheduleJob.getStartDate(),
                    clusterScheduleJob.getInterval(), clusterScheduleJob.getTimeUnit(), clusterScheduleJob.getJobClass());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Builds the JobKey from name and group, then follows the same existence check and
     * registration path as the overload above.
     */
    public <T extends FineScheduleJob> void addScheduleJob(String jobName, String group, String jobDescription, Date startTime,
                                                           int interval, TimeUnit timeUnit, Class<T> job) {
        try {
            JobKey jobKey = new JobKey(jobName, group);
            if (!shouldAdd(jobKey)) {
                return;
            }
            this.addScheduleJob(jobKey, jobDescription, startTime, interval, timeUnit, job);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Returns false when the existence check itself fails, so an unreachable scheduler means
     * nothing gets added. Before the scheduler module has started (the cluster modules start
     * first) it returns true, and ScheduleJobManager queues the job until the scheduler runs.
     */
    private boolean shouldAdd(JobKey jobKey) {
        try {
            Scheduler scheduler = QuartzContext.getInstance().getScheduler();
            return scheduler == null || !scheduler.checkExists(jobKey);
        } catch (SchedulerException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * The trigger's identity and its target job share one name and group, so each job registered
     * here has exactly one trigger under its own key.
     */
    private <T extends FineScheduleJob> void addScheduleJob(JobKey jobKey, String jobDescription, Date startTime, int interval, TimeUnit timeUnit, Class<T> job) throws Exception {
        String jobName = jobKey.getName();
        String group = jobKey.getGroup();
        Map<String, Object> params = new HashMap<String, Object>();

        // 创建触发器
        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger();
        triggerBuilder.forJob(jobName, group).withIdentity(jobName, group).startAt(startTime);

        SimpleScheduleBuilder builder = SimpleScheduleBuilder.simpleSchedule();
        // On a misfire Quartz skips the missed runs and waits for the next scheduled time, keeping
        // the existing repeat count rather than firing immediately.
        builder.withMisfireHandlingInstructionNextWithExistingCount();
        setInterval(builder, timeUnit, interval);
        // The job keeps running until removeJob deletes it.
        builder.repeatForever();
        triggerBuilder.withSchedule(builder);

        ScheduleJobManager.getInstance().addJob(jobName, group, jobDescription, job, triggerBuilder.build(), params);
    }

    /**
     * Only milliseconds, seconds, minutes and hours are mapped. Any other unit, or null, logs an
     * error and is read as minutes, so an interval of 2 with TimeUnit.DAYS fires every 2 minutes.
     */
    private void setInterval(SimpleScheduleBuilder builder, TimeUnit timeUnit, int interval) {
        if (TimeUnit.MILLISECONDS.equals(timeUnit)) {
            builder.withIntervalInMilliseconds(interval);
        } else if (TimeUnit.SECONDS.equals(timeUnit)) {
            builder.withIntervalInSeconds(interval);
        } else if (TimeUnit.MINUTES.equals(timeUnit)) {
            builder.withIntervalInMinutes(interval);
        } else if (TimeUnit.HOURS.equals(timeUnit)) {
            builder.withIntervalInHours(interval);
        } else {
            FineLoggerFactory.getLogger().error("[Cluster] There are some problems about the parameter timeUnit, using TimeUnit.Minutes. Please check it.");
            builder.withIntervalInMinutes(interval);
        }
    }

    /**
     * Removes the job only when the cluster view lists exactly one node and the job is registered;
     * with two or more nodes nothing happens.
     */
    public void removeJobIfClusterOnlyOneMember(String jobName, String group) {
        if (ClusterBridge.getView().listNodes().size() == 1 && checkJobIsExist(jobName, group)) {
            removeJob(jobName, group);
        }
    }

    public boolean checkJobIsExist(String jobName, String group) {
        return ScheduleJobManager.getInstance().checkJobIsExist(jobName, group);
    }

    public void removeJob(String jobName, String group) {
        ScheduleJobManager.getInstance().removeJob(jobName, group);
    }
}
