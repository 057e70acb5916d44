/*
 * Base for cluster jobs in which one object both describes its Quartz schedule and is the job
 * class that runs. The constructor stores key, description, start date, interval and time unit.
 * Getters and setters expose these five values through the ClusterScheduleJob interface. Because
 * the fields are protected and mutable, a subclass can pass placeholder defaults and overwrite
 * them later. The shown subclasses do this in initAfterDB: they reset the interval and start date
 * once configuration can be read.
 */
package com.fr.cluster.engine.assist.monitor;

import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.JobKey;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 集群定时任务的基类：任务本身即是 Quartz 执行的类，同时描述自己的调度
 * Keeps the schedule the interface describes; subclasses give its values and the work.
 */
public abstract class AbstractClusterScheduleJob extends FineScheduleJob implements ClusterScheduleJob {

    private static final long serialVersionUID = 1L;

    protected JobKey jobKey;

    protected String jobDescription;

    protected Date startDate;

    protected int interval;

    protected TimeUnit timeUnit;

    protected AbstractClusterScheduleJob(JobKey jobKey, String jobDescription, Date startDate, int interval, TimeUnit timeUnit) {
        this.jobKey = jobKey;
        this.jobDescription = jobDescription;
        this.startDate = startDate;
        this.interval = interval;
        this.timeUnit = timeUnit;
    }

    @Override
    public JobKey getJobKey() {
        return jobKey;
    }

    @Override
    public void setJobKey(JobKey jobKey) {
        this.jobKey = jobKey;
    }

    @Override
    public String getJobDescription() {
        return jobDescription;
    }

    @Override
    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Returns the runtime class, so the job class registered for the schedule is the concrete
     * subclass rather than this abstract base.
     */
    @Override
    public Class getJobClass() {
        return getClass();
    }
}
