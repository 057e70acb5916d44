package com.fr.scheduler.listener;

import com.fr.stable.Filter;
import com.fr.third.v2.org.quartz.JobExecutionContext;

/**
 * Schedule Job Listener Filter
 * Which filter should listener accept
 */
public interface ScheduleJobListenerFilter  extends Filter<JobExecutionContext> {
}
