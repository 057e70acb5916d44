/*
 * Registers one cron-triggered scheduler job per cron task from the loader, and runs those tasks
 * when their triggers fire. run removes any job already under a task's key before adding it again,
 * so repeated calls leave one job per key. Each firing runs CronTaskJob, which maps the fired job
 * key back to its task and runs before, execute and finish only when ResourceUpdateManager reports
 * auto-update for the task's key.
 */
package com.fr.update.runner;

import com.fr.cluster.core.ClusterNode;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.CronScheduleBuilder;
import com.fr.third.v2.org.quartz.JobDataMap;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobKey;
import com.fr.third.v2.org.quartz.TriggerBuilder;
import com.fr.update.ResourceUpdateBridge;
import com.fr.update.ResourceUpdateManager;
import com.fr.update.cron.CronUpdateTask;
import com.fr.update.utils.ResourceUpdateUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CronTaskRunner extends ScheduleTaskRunner {

    private static final String JOB_DESCRIPTION = "cron update task";

    @Override
    public void run() {
        for (CronUpdateTask task : ResourceUpdateBridge.getInstance().getLoader().cronTasks()) {
            String cron = task.getAttr().getCron();
            JobKey key = ResourceUpdateUtil.jobKeys(task, cron);
            // clearIfExist is false only when checking or removing threw, so a task whose old job
            // could not be cleared is not scheduled again in this pass.
            if (clearIfExist(key)) {
                addCronJob(key, cron);
            }
        }
    }

    private void addCronJob(JobKey key, String cron) {
        try {
            TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger();
            triggerBuilder.forJob(key).withIdentity(key.getName(), key.getGroup()).startNow();
            CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(cron);
            // Missed firings, such as those due while the scheduler was down, are not replayed;
            // the job waits for its next cron time.
            scheduleBuilder.withMisfireHandlingInstructionDoNothing();
            triggerBuilder.withSchedule(scheduleBuilder);
            // An invalid cron expression makes cronSchedule throw; the error is logged below and
            // leaves only that task unscheduled.
            ScheduleJobManager.getInstance().addJob(key.getName(), key.getGroup(), JOB_DESCRIPTION,
                    CronTaskJob.class, triggerBuilder.build(), new JobDataMap());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static class CronTaskJob extends FineScheduleJob {

        // TODO 任务列表如果是动态的，这里要定时刷新
        public static Map<String, CronUpdateTask> TASK_MAP = null;

        @Override
        public void run(JobExecutionContext context, ClusterNode node) throws Exception {
            synchronized (CronTaskJob.class) {
                if (TASK_MAP == null) {
                    initMap();
                }
            }
            JobKey key = context.getJobDetail().getKey();
            // Keys are matched by their string form, and the map was filled through the same
            // jobKeys call used when scheduling, so a fired job finds its task.
            CronUpdateTask task = TASK_MAP.get(key.toString());
            if (task == null) {
                return;
            }
            if (ResourceUpdateManager.isAutoUpdate(task.key())) {
                task.before();
                task.execute();
                task.finish();
            }
        }

        private void initMap() {
            TASK_MAP = new ConcurrentHashMap<String, CronUpdateTask>();
            for (CronUpdateTask task : ResourceUpdateBridge.getInstance().getLoader().cronTasks()) {
                JobKey key = ResourceUpdateUtil.jobKeys(task, task.getAttr().getCron());
                TASK_MAP.put(key.toString(), task);
            }
        }
    }
}
