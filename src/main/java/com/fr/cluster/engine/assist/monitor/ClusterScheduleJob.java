/*
 * Describes a serializable scheduled job by its Quartz JobKey, description, start date, repeat
 * interval with its TimeUnit, and job class. initAfterDB is a hook for work done after the
 * database is initialized.
 */
package com.fr.cluster.engine.assist.monitor;

import com.fr.third.v2.org.quartz.JobKey;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public interface ClusterScheduleJob extends Serializable {

    /**
     * 在数据库初始化后做的事情
     */
    void initAfterDB();

    JobKey getJobKey();

    void setJobKey(JobKey jobKey);

    String getJobDescription();

    void setJobDescription(String jobDescription);

    Date getStartDate();

    void setStartDate(Date startDate);

    int getInterval();

    void setInterval(int interval);

    TimeUnit getTimeUnit();

    void setTimeUnit(TimeUnit timeUnit);

    Class getJobClass();
}
