/*
 * Wraps one Quartz scheduler with operations to add, remove, pause and resume jobs, queries about
 * job status, and a registry of filtered job listeners. Calls that arrive before init are parked
 * in queues; init stores the scheduler, registers the scheduler and job listeners, then replays
 * the queued removals before the queued additions. Status methods read triggers and currently
 * executing contexts from the scheduler. Some methods throw SchedulerException, while most others
 * log the failure and return false, null or an empty array. destroy only drops the reference.
 */
package com.fr.scheduler;

import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.scheduler.job.FineScheduleJobShell;
import com.fr.scheduler.job.JobState;
import com.fr.scheduler.listener.FineJobListener;
import com.fr.scheduler.listener.FineSchedulerListener;
import com.fr.scheduler.listener.ScheduleJobListenerFilter;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.combination.Pair;
import com.fr.third.v2.org.quartz.JobBuilder;
import com.fr.third.v2.org.quartz.JobDataMap;
import com.fr.third.v2.org.quartz.JobDetail;
import com.fr.third.v2.org.quartz.JobExecutionContext;
import com.fr.third.v2.org.quartz.JobKey;
import com.fr.third.v2.org.quartz.JobListener;
import com.fr.third.v2.org.quartz.Scheduler;
import com.fr.third.v2.org.quartz.SchedulerException;
import com.fr.third.v2.org.quartz.Trigger;
import com.fr.third.v2.org.quartz.impl.matchers.GroupMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton. While no scheduler is set, addJob and remove calls go into unbounded queues instead,
 * and init replays them.
 */
public class ScheduleJobManager {
    private static final ScheduleJobManager SCHEDULE_JOB_MANAGER = new ScheduleJobManager();
    /**
     * Volatile, so threads that never take the lock still see init and destroy. The queue checks
     * and init run under the instance lock.
     */
    private volatile Scheduler scheduler = null;
    /**
     * Keyed by listener name.
     */
    private ConcurrentHashMap<String, Pair<JobListener, ScheduleJobListenerFilter>> jobListeners = new ConcurrentHashMap<String, Pair<JobListener, ScheduleJobListenerFilter>>(16);

    /**
     * 阻塞删除队列
     */
    private BlockingQueue<FineScheduleJobShell> blockingRemoveQueue = new LinkedBlockingQueue<FineScheduleJobShell>();
    /**
     * 阻塞添加队列
     */
    private BlockingQueue<FineScheduleJobShell> blockingAddQueue = new LinkedBlockingQueue<FineScheduleJobShell>();


    private ScheduleJobManager() {
    }


    /**
     * The same lock guards the queue checks, so no shell can be queued between storing the
     * scheduler and draining the queues. The replay calls re-enter the lock and, with the
     * scheduler now set, act on it directly. The scheduler is stored before the listeners are
     * added, so a listener failure is only logged and queued work still runs.
     */
    public synchronized void init(Scheduler sched) {
        try {
            this.scheduler = sched;
            sched.getListenerManager().addSchedulerListener(new FineSchedulerListener());
            sched.getListenerManager().addJobListener(new FineJobListener());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        //执行等待的队列任务
        executeRemoveQueueTask();
        executeAddQueueTask();
    }

    private void executeRemoveQueueTask() {
        // Loops over a size snapshot. The lock held by init keeps the queue from growing
        // meanwhile, so each poll returns a shell.
        int restartSize = this.blockingRemoveQueue.size();
        for (int i = 0; i < restartSize; i++) {
            FineScheduleJobShell shell = this.blockingRemoveQueue.poll();
            this.removeJobWithoutException(shell);
        }
    }

    private void executeAddQueueTask() {
        int addSize = this.blockingAddQueue.size();
        for (int i = 0; i < addSize; i++) {
            FineScheduleJobShell shell = blockingAddQueue.poll();
            this.addJobWithoutException(shell);
        }
    }

    /**
     * A true result means the shell was queued and the caller must stop there.
     */
    private synchronized boolean waitForRemoveExecute(FineScheduleJobShell removeJobShell) {
        if (this.scheduler == null) {
            this.blockingRemoveQueue.add(removeJobShell);
            return true;
        }
        return false;
    }

    private synchronized boolean waitForAddExecute(FineScheduleJobShell addJobShell) {
        if (this.scheduler == null) {
            this.blockingAddQueue.add(addJobShell);
            return true;
        }
        return false;
    }

    /**
     * Not synchronized. Queued shells are not touched; new add and removeJobWithoutException calls
     * queue again until init runs.
     */
    public void destroy() {
        this.scheduler = null;
    }

    public static ScheduleJobManager getInstance() {
        return SCHEDULE_JOB_MANAGER;
    }

    public void changeAppointId(String oldSignal, String newSignal) {
        // Upstream Quartz binds no trigger to an instance: the scheduler with instanceId newSignal already runs them all.
        FineLoggerFactory.getLogger().info("Triggers appointed to {} are now run by scheduler instance {}", oldSignal, newSignal);
    }

    /**
     * 添加定时调度，调度器未就绪时先加入等待队列
     *
     * @param shell 调度
     * @throws SchedulerException
     */
    public void addJob(FineScheduleJobShell shell) throws SchedulerException {
        if (waitForAddExecute(shell)) {
            return;
        }
        try {
            configJob(shell);
        } catch (SchedulerException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Rethrown after logging so the caller sees the failure. A queued shell returns
            // normally because it has not yet been tried.
            throw e;
        }
    }

    /**
     * Swallows every exception, runtime ones included, so a bad shell replayed from the queue does
     * not stop the shells after it.
     */
    public void addJobWithoutException(FineScheduleJobShell shell) {
        if (waitForAddExecute(shell)) {
            return;
        }
        try {
            configJob(shell);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    /**
     * The set merges contexts that share a job key, such as one job fired by two triggers. Only
     * jobs running in this scheduler instance are seen.
     */
    public Set<JobKey> getCurrentlyExecutingJobs() throws SchedulerException {
        List<JobExecutionContext> executingJobs = this.scheduler.getCurrentlyExecutingJobs();
        Set<JobKey> result = new HashSet<JobKey>();

        JobDetail jobDetail;

        for (JobExecutionContext jobCtx : executingJobs) {
            jobDetail = jobCtx.getJobDetail();
            result.add(jobDetail.getKey());
        }

        return result;
    }

    public Set<JobKey> getJobByJobGroup(String groupName) throws SchedulerException {
        return this.scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName));
    }

    /**
     * Without cleanExist, an existing job with the same key makes scheduleJob fail with a
     * duplicate error. An explicit JobDataMap wins over jobInformation, and a single trigger wins
     * over the list. With neither trigger nor list, the job detail is built but never stored.
     */
    private void configJob(FineScheduleJobShell shell) throws SchedulerException {
        if (shell.isCleanExist() && checkJobIsExist(shell.getName(), shell.getGroup())) {
            removeJob(shell.getName(), shell.getGroup());
        }

        JobDetail jobDetail = JobBuilder.newJob(shell.getClazz())
                .withDescription(shell.getJobDescription())
                .withIdentity(shell.getName(), shell.getGroup())
                .build();

        if (shell.getJobDataMap() != null) {
            jobDetail.getJobDataMap().putAll(shell.getJobDataMap());
        } else if (shell.getJobInformation() != null) {
            jobDetail.getJobDataMap().putAll(shell.getJobInformation());
        }
        if (shell.getTrigger() != null) {
            this.scheduler.scheduleJob(jobDetail, shell.getTrigger());
            return;
        }
        List<Trigger> triggers = shell.getTriggers();
        if (triggers == null) {
            return;
        }
        // For triggers [a, b, c], a stores the job together with itself; b and c are added on
        // their own. Quartz then requires b and c to name this job's key already, since only the
        // first trigger is bound through the detail.
        for (int i = 0; i < triggers.size(); i++) {
            Trigger t = triggers.get(i);
            if (i == 0) {
                this.scheduler.scheduleJob(jobDetail, t);
            } else {
                this.scheduler.scheduleJob(t);
            }
        }
    }

    /**
     * This list form and the JobDataMap form log failures, while the single-trigger Map form
     * rethrows them through addJob(shell).
     */
    public void addJob(String name, String group, String description, Class<? extends FineScheduleJob> clazz, List<Trigger> triggers, Map<String, Object> jobInformation) {
        FineScheduleJobShell shell = FineScheduleJobShell.newBuilder().name(name).group(group).jobDescription(description) .clazz(clazz)
                .triggers(triggers).jobInformation(jobInformation).build();
        addJobWithoutException(shell);

    }

    public void addJob(String name, String group, String description, Class<? extends FineScheduleJob> clazz, Trigger trigger, Map<String, Object> jobInformation) throws Exception {
        FineScheduleJobShell shell = FineScheduleJobShell.newBuilder().name(name).group(group).jobDescription(description) .clazz(clazz)
                .trigger(trigger).jobInformation(jobInformation).build();
        this.addJob(shell);

    }


    public void addJob(String name, String group, String description, Class<? extends FineScheduleJob> clazz, Trigger trigger, JobDataMap jobDataMap) {
        FineScheduleJobShell shell = FineScheduleJobShell.newBuilder().name(name).group(group).jobDescription(description) .clazz(clazz)
                .trigger(trigger).jobDataMap(jobDataMap).build();
        this.addJobWithoutException(shell);
    }

    /**
     * 从调度中删除一个job.
     *
     * @param name
     * @param group
     */
    public void removeJob(String name, String group) {
        // Unlike removeJobWithoutException, this never queues and does not check existence first.
        // Triggers are read before deleteJob so their keys are still known afterwards. The first
        // failure is logged and ends the remaining steps.
        try {
            JobKey jobKey = JobKey.jobKey(name, group);
            List<Trigger> triggers = (List<Trigger>) this.scheduler.getTriggersOfJob(jobKey);
            this.scheduler.deleteJob(jobKey);

            if (triggers == null || triggers.isEmpty()) {
                return;
            }

            for (Trigger trigger : triggers) {
                this.scheduler.pauseTrigger(trigger.getKey());
                this.scheduler.unscheduleJob(trigger.getKey());
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Queued while there is no scheduler. Otherwise it removes only when the existence check
     * returns true, and a failed check counts as absent.
     */
    public void removeJobWithoutException(FineScheduleJobShell shell) {
        if (waitForRemoveExecute(shell)) {
            return;
        }
        if (checkJobIsExist(shell.getName(), shell.getGroup())) {
            this.removeJob(shell.getName(), shell.getGroup());
        }
    }

    public void pauseJob(String jobName, String jobGroupName) {
        try {
            JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
            this.scheduler.pauseJob(jobKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public void resumeJob(String jobName, String jobGroupName) {
        try {
            JobKey jobKey = JobKey.jobKey(jobName, jobGroupName);
            this.scheduler.resumeJob(jobKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    /**
     * Collects names only, without groups, so jobs sharing a name in two groups both appear under
     * that name. Returns an empty array when nothing is running or the lookup fails.
     */
    public String[] getCurrentlyExecutingJobNames() {
        try {
            List<String> jobNames = new ArrayList<String>();

            List<JobExecutionContext> currentlyExecutingJobs = this.scheduler.getCurrentlyExecutingJobs();
            if (currentlyExecutingJobs != null && currentlyExecutingJobs.size() > 0) {
                for (JobExecutionContext jobExecutionContext : currentlyExecutingJobs) {
                    jobNames.add(jobExecutionContext.getJobDetail().getKey().getName());
                }
                return jobNames.toArray(new String[0]);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * Groups are ignored. For jobName report, running names report, report_restart_7 and
     * report_ResultJob_x all match, while reporting does not.
     */
    public boolean checkJobIsExecuting(String jobName) {
        try {
            List<JobExecutionContext> currentlyExecutingJobs = this.scheduler.getCurrentlyExecutingJobs();
            if (currentlyExecutingJobs != null && currentlyExecutingJobs.size() > 0) {
                for (JobExecutionContext jobExecutionContext : currentlyExecutingJobs) {
                    String currentJobName = jobExecutionContext.getJobDetail().getKey().getName();
                    if (ComparatorUtils.equals(currentJobName, jobName)
                            || currentJobName.startsWith(jobName + "_onceTrigger_")
                            || currentJobName.startsWith(jobName + "_restart_")
                            || currentJobName.startsWith(jobName + "_ExecuteJob_")
                            || currentJobName.startsWith(jobName + "_ResultJob_")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Keeps the earliest next fire time; triggers due at 10:00 and 09:30 give 09:30. Any exception
     * is logged and yields null.
     */
    public Date getTriggersNextFireTime(List<Trigger> triggers) {
        try {
            if (triggers == null || triggers.isEmpty()) {
                return null;
            }
            Date nextFireTime = null;
            for (Trigger fireTrigger : triggers) {
                if (nextFireTime == null || fireTrigger.getNextFireTime().getTime() < nextFireTime.getTime()) {
                    nextFireTime = fireTrigger.getNextFireTime();
                }
            }
            return nextFireTime;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }


    public Date getJobNextFireTime(String jobName, String groupName) {
        JobKey jobKey = JobKey.jobKey(jobName, groupName);

        try {
            // A job without triggers yields null from the helper.
            List<Trigger> triggers = (List<Trigger>) this.scheduler.getTriggersOfJob(jobKey);
            return getTriggersNextFireTime(triggers);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * False both when the job is absent and when the lookup fails; jobExists propagates the error
     * instead.
     */
    public boolean checkJobIsExist(String jobName, String groupName) {
        JobKey jobKey = JobKey.jobKey(jobName, groupName);

        try {
            return this.scheduler.checkExists(jobKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
    
    public void registerJobListener(JobListener listener, ScheduleJobListenerFilter filter) {
        if (listener != null && filter != null) {
            // Both arguments are required. A second listener registered under the same name is
            // ignored; it does not replace the first.
            jobListeners.putIfAbsent(listener.getName(), new Pair<JobListener, ScheduleJobListenerFilter>(listener, filter));
        }
    }
    
    public void unregisterJobListener(String name) {
        jobListeners.remove(name);
    }
    
    public boolean checkJobListenerIsExist(String listenerName) {
        return jobListeners.containsKey(listenerName);
    }
    
    public Collection<Pair<JobListener, ScheduleJobListenerFilter>> getJobListeners() {
        // A live view of the map values, so it reflects registrations and removals made later.
        return jobListeners.values();
    }

    /**
     * job是否存在
     * @param name
     * @param group
     * @return
     * @throws SchedulerException
     */
    public boolean jobExists(String name, String group) throws SchedulerException {
        return scheduler.checkExists(new JobKey(name, group));
    }

    /**
     * 获取调度
     * @param name
     * @param group
     * @return
     * @throws SchedulerException
     */
    public List<? extends Trigger> getTriggersOfJob(String name, String group) throws SchedulerException {
        return scheduler.getTriggersOfJob(new JobKey(name, group));
    }

    /**
     * job是否正在执行
     * @param name
     * @param group
     * @return
     * @throws SchedulerException
     */
    public boolean isJobExecuting(String name, String group) throws SchedulerException {
        // Matches both name and group exactly, unlike checkJobIsExecuting, which uses name
        // prefixes.
        List<JobExecutionContext> executingJobs = scheduler.getCurrentlyExecutingJobs();
        for (JobExecutionContext jec : executingJobs) {
            JobKey jk = jec.getJobDetail().getKey();
            if (StringUtils.equals(jk.getName(), name) && StringUtils.equals(jk.getGroup(), group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 定时调度状态
     * @param name
     * @param group
     * @return
     * @throws SchedulerException
     */
    public JobState getJobState(String name, String group) throws SchedulerException {
        // 已经执行完毕或者从未存在 ==> 执行完毕
        if (!jobExists(name, group)) {
            // Quartz deletes a non-durable job once its last trigger is done, so a finished
            // one-off job lands here.
            return JobState.COMPLETED;
        }

        // The checks run in a fixed order that decides priority. A running job with one paused
        // trigger reports EXECUTING, not PAUSED. A job that exists with no triggers skips the loop
        // and reports RUNNING unless it is executing.
        List<? extends Trigger> triggers = getTriggersOfJob(name, group);
        //只有一个trigger被认为是直接执行一次或是重启的任务 并且他的状态是完成 ==> 执行完毕
        if (triggers.size() == 1
                && scheduler.getTriggerState(triggers.get(0).getKey()) == Trigger.TriggerState.COMPLETE) {
            return JobState.COMPLETED;
        }

        // 在执行 ==> 执行中
        if (isJobExecuting(name, group)) {
            return JobState.EXECUTING;
        }

        // 有一个trigger已暂停 ==> 暂停
        for (Trigger trigger : triggers) {
            Trigger.TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());
            if (triggerState == Trigger.TriggerState.PAUSED) {
                return JobState.PAUSED;
            }
        }

        // 剩下的情况  ==> 已启用
        return JobState.RUNNING;
    }

    /**
     * 获取最近一次执行时间
     *
     * @param name
     * @param group
     * @return
     * @throws SchedulerException
     */
    public Date getPreFireTime(String name, String group) throws SchedulerException {
        // Throws for a missing job instead of returning null.
        assureJobExists(name, group);

        List<? extends Trigger> triggers = getTriggersOfJob(name, group);
        List<Date> fireTimes = new ArrayList<Date>();
        for (Trigger trigger : triggers) {
            Date date = trigger.getPreviousFireTime();
            // 如果已经到时间且已经执行过，则previousFireTime不为null
            if (date != null) {
                fireTimes.add(date);
            }
        }

        // 该定时任务还未执行过
        if (fireTimes.isEmpty()) {
            throw new SchedulerException("Job never fired. JobName: " + name + " JobGroup: " + group);
        }

        // Ascending sort followed by reverse puts the latest date first, so 08:00 and 09:00 give
        // 09:00.
        Collections.sort(fireTimes);
        Collections.reverse(fireTimes);
        return fireTimes.get(0);
    }

    /**
     * 获取下次执行时间
     *
     * @param name
     * @param group
     * @return
     * @throws SchedulerException
     */
    public Date getNextFireTime(String name, String group) throws SchedulerException {
        assureJobExists(name, group);

        List<? extends Trigger> triggers = getTriggersOfJob(name, group);

        List<Date> fireTimes = new ArrayList<Date>();
        for (Trigger trigger : triggers) {
            Date date = trigger.getNextFireTime();
            if (date != null) {
                fireTimes.add(date);
            }
        }

        // Reached when no trigger has a next fire time, such as when every trigger has completed.
        if (fireTimes.isEmpty()) {
            throw new SchedulerException("Job will never fire. JobName: " + name + " JobGroup: " + group);
        }

        // Ascending order puts the earliest date first, so 10:00 and 09:30 give 09:30.
        Collections.sort(fireTimes);
        return fireTimes.get(0);
    }

    private void assureJobExists(String name, String group) throws SchedulerException {
        // The message covers both cases, since a non-durable job that has finished is deleted and
        // fails this check too.
        if (!jobExists(name, group)) {
            throw new SchedulerException("No such job or job has finished. JobName: " + name + " JobGroup: " + group);
        }
    }

}
