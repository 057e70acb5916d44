/*
 * Static registry that holds a single SolidRecordExecutor and forwards task registration, removal
 * and listing to it. Tasks registered while no executor is set wait in a bounded queue and are
 * replayed once registerExecutor receives a non-null executor. getRegisteredExecutor falls back to
 * EMPTY_EXECUTOR with a warning, while the unregister and listing methods log a warning and return
 * early.
 */
package com.fr.analysis.cloud.solid;

import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SolidRecordManager {

    private static SolidRecordExecutor executor = null;

    /**
     * Holds at most 128 pending tasks; add on a full LinkedBlockingQueue throws
     * IllegalStateException, so the 129th early registration fails.
     */
    private static BlockingQueue<SolidRecordTask> blockingQueue = new LinkedBlockingQueue<SolidRecordTask>(128);

    /**
     * 注册数据采集定时器
     *
     * @param executor 定时器
     */
    public static void registerExecutor(SolidRecordExecutor executor) {
        // Passing null only clears the executor, like unregisterExecutor, and leaves the queue
        // untouched.
        SolidRecordManager.executor = executor;
        if (SolidRecordManager.executor != null) {
            // 提交在注册执行器之前排队的任务
            executeQueueTask();
        }
    }

    /**
     * 取消注册
     */
    public static void unregisterExecutor() {
        // Tasks already handed to the old executor stay with it; later registrations are queued
        // again.
        executor = null;
    }

    /**
     * 获取执行器
     *
     * @return 执行器
     */
    public static SolidRecordExecutor getRegisteredExecutor() {
        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The SolidRecordExecutor should be register first.");
            return SolidRecordExecutor.EMPTY_EXECUTOR;
        }
        return executor;
    }

    /**
     * 清理执行器并取消注册
     */
    public static void reset(){
        if(executor != null){
            // clean runs before the field is cleared, and queued tasks are not discarded.
            executor.clean();
            executor = null;
        }
    }

    /**
     * 注册定时任务
     *
     * @param recordTask 定时任务
     */
    public static void registerRecordService(SolidRecordTask recordTask) {
        if (recordTask == null) {
            FineLoggerFactory.getLogger().warn("The SolidRecordTask should be register first.");
            return;
        }
        // With no executor the task is queued, and it is replayed through this same method later.
        if (waitForExecute(recordTask)) {
            return;
        }
        // A duplicate key keeps the existing task and drops the new one with a warning.
        if (executor.checkRecordTaskExist(recordTask.key())) {
            FineLoggerFactory.getLogger().warn("The Job " + recordTask.key() + " is exist, please rename you job.");
            return;
        }
        executor.addRecordTask(recordTask);
    }

    /**
     * 注销定时任务
     */
    public static void unregisterRecordService(String taskKey) {
        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The SolidRecordExecutor should be register first.");
            return;
        }
        executor.removeRecordTask(taskKey);
    }

    /**
     * 获取已经注册的收集任务
     *
     * @return 收集任务
     */
    public static Collection<SolidRecordTask> getRegisteredRecordService() {
        if (executor == null) {
            FineLoggerFactory.getLogger().warn("The SolidRecordExecutor should be register first.");
            return new ArrayList<SolidRecordTask>();
        }
        return executor.getRecordTask();
    }

    private static void executeQueueTask() {
        // The size is read once, so the loop polls only the tasks present at the start. A task
        // that waitForExecute queues again, because the executor was cleared mid-loop, is not
        // polled again and cannot make the loop endless. For example, with 3 tasks queued there
        // are exactly 3 polls.
        int preparedSubmit = blockingQueue.size();
        for (int i = 0; i < preparedSubmit; i++) {
            // If the queue runs short, poll returns null and registerRecordService logs and
            // returns.
            registerRecordService(blockingQueue.poll());
        }
    }

    /**
     * @param recordTask 无executor时等待。
     * @return 是否等待
     */
    private static boolean waitForExecute(SolidRecordTask recordTask) {
        if (executor == null) {
            blockingQueue.add(recordTask);
            return true;
        }
        return false;
    }
}
