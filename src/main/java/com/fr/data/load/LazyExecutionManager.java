/*
 * Runs jobs either at once or later, depending on a condition. addJob checks the condition and
 * either queues the job in a static list shared by all callers, or runs it immediately and logs
 * any failure. executeJobQueue later runs the queued jobs in insertion order and empties the list.
 */
package com.fr.data.load;

import com.fr.log.FineLoggerFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * lazy 任务管理类, 目前暂定支持用户设置FineServer后执行
 */
public class LazyExecutionManager {

    /**
     * Holds deferred jobs until executeJobQueue is called.
     */
    private static List<LazyExecutionJob> lazyExecutionJobList = new LinkedList<LazyExecutionJob>();

    public static void addJob(LazyExecutionJob job) {
        addJob(job, LazyExecutionCondition.PRIVILEGE);
    }

    public static void addJob(LazyExecutionJob job, LazyExecutionCondition condition) {
        if (condition.willRunLater()) {
            lazyExecutionJobList.add(job);
        } else {
            try {
                job.waitForRun();
            } catch (LazyExecutionException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void executeJobQueue() throws LazyExecutionException {
        // If a job throws, the exception propagates and clear() is skipped, so every queued job,
        // including those already run, stays in the list.
        for (int i = 0, size = lazyExecutionJobList.size(); i < size; i++) {
            LazyExecutionJob lazyExecutionJob = lazyExecutionJobList.get(i);
            lazyExecutionJob.waitForRun();
        }
        lazyExecutionJobList.clear();
    }
}
