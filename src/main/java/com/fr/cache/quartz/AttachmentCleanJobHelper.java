/*
 * Registers a repeating Quartz job that runs LocalAttachmentCleanJob, first at the next 01:00
 * local time and then every 24 hours. addLocalCleanJob first asks the scheduler whether a job with
 * this name and group already exists. If none does, it builds a trigger that starts at
 * getCleanDate and hands the job, the trigger and an empty parameter map to ScheduleJobManager.
 * The package-level getters expose the group, description and interval constants.
 */
package com.fr.cache.quartz;

import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.third.v2.org.quartz.JobKey;
import com.fr.third.v2.org.quartz.SimpleScheduleBuilder;
import com.fr.third.v2.org.quartz.TriggerBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AttachmentCleanJobHelper {
	private static final String JOB_GROUP = "AttachmentCleaner";
	private static final String JOB_DESCRIPTION = "clean Attachments";

	/**
	 * One day in milliseconds (86,400,000), used to push the first run to the next day.
	 */
	private static final long ATTACHMENT_TIME_OUT = 24 * 60 * 60 * 1000;
	private static final int CLEAN_INTERVAL = 24;
	
	private static final String JOB_NAME = "LocalAttachmentCleaner";

	/**
	 * Sets today's clock to 01:00:00 and adds one day if that moment has already passed. At 14:30
	 * it returns tomorrow at 01:00; at 00:20 it returns today at 01:00.
	 */
	static Date getCleanDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 1);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		long now = System.currentTimeMillis();

		if (now > cal.getTime().getTime()) {
			cal.setTime(new Date(cal.getTime().getTime() + ATTACHMENT_TIME_OUT));
		}

		return cal.getTime();
	}

	static String getJobGroup() {
		return JOB_GROUP;
	}

	static String getJobDescription() {
		return JOB_DESCRIPTION;
	}

	static int getCleanInterval() {
		return CLEAN_INTERVAL;
	}

    /**
     * 添加定时删除临时文件的任务
     */
	public static void addLocalCleanJob() {

		// Returning early when the job is already registered keeps repeated calls from adding a
		// second job under the same key.
		boolean jobExist = ScheduleJobManager.getInstance().checkJobIsExist(JOB_NAME, JOB_GROUP);
		if (jobExist){
		    return;
        }

		JobKey jobKey = new JobKey(JOB_NAME, JOB_GROUP);
		Map<String, Object> params = new HashMap<String, Object>();

		TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger();
		try {
			triggerBuilder.forJob(jobKey.getName(),jobKey.getGroup()).withIdentity(jobKey.getName(),jobKey.getGroup()).startAt(AttachmentCleanJobHelper.getCleanDate());

			SimpleScheduleBuilder simpleScheduleBuilder = SimpleScheduleBuilder.simpleSchedule();
			// If firings are missed, Quartz moves to the next scheduled time after now and keeps
			// the existing repeat count instead of firing the missed runs at once.
			simpleScheduleBuilder.withMisfireHandlingInstructionNextWithExistingCount();
			simpleScheduleBuilder.withIntervalInHours(CLEAN_INTERVAL);
			simpleScheduleBuilder.repeatForever();
			triggerBuilder.withSchedule(simpleScheduleBuilder);
			ScheduleJobManager.getInstance().addJob(JOB_NAME, JOB_GROUP, JOB_DESCRIPTION, LocalAttachmentCleanJob.class, triggerBuilder.build(), params);
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(),e);
		}
	}
}
