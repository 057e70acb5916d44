/*
 * Wraps a ProgressCallback so that, when a task's result lists pre-tasks, those run one at a time
 * before the current task is submitted. done checks the result: with no pre-tasks it stamps the
 * current task and goes straight to allDone. Otherwise PreTaskSubmitHelper polls a queue and
 * submits each pre-task through PluginControllerHelper. Each pre-task gets a nested callback that
 * is itself an AbstractDealPreTaskCallback, so a pre-task's own pre-tasks are resolved the same
 * way. Once the queue drains, the collected results decide between submitting the current task and
 * reporting PreTaskRunFailed. Either way, allDone receives one result that carries the pre-task
 * results.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 带前置任务的ProgressCallback，主要做做前置任务的执行
 *
 */
public abstract class AbstractDealPreTaskCallback implements ProgressCallback {

    private final PluginTask currentTask;

    protected AbstractDealPreTaskCallback(PluginTask currentTask) {
        this.currentTask = currentTask;
    }

    /**
     * Final so subclasses cannot bypass pre-task handling; they only ever see the outcome through
     * allDone.
     */
    @Override
    public final void done(PluginTaskResult taskResult) {
        List<PluginTask> preTasks = taskResult.getPreTasks();
        if (preTasks != null && preTasks.size() != 0) {
            dealWithPreTask(preTasks);
        } else {
            taskResult.setCurrentTask(currentTask);
            allDone(taskResult);
        }
    }

    //全部完成
    protected abstract void allDone(PluginTaskResult taskResult);

    /**
     * A single failure decides the outcome: for results [ok, failed, ok], the loop stops at the
     * second result and reports PreTaskRunFailed, and the current task is not submitted.
     */
    private void preTasksDone(List<PluginTaskResult> preTaskResultList) {
        //检查每个前置任务
        for (PluginTaskResult result : preTaskResultList) {
            if (!result.isSuccess()) {
                preTaskFailed(preTaskResultList);
                return;
            }
        }
        preTaskSuccess(preTaskResultList);
    }

    /**
     * Submits the current task now that its pre-tasks have succeeded. Its result is given the
     * pre-task results and the task, so allDone sees the whole chain.
     */
    private void preTaskSuccess(final List<PluginTaskResult> preTaskResultList) {
        //执行
        PluginControllerHelper.submitTask(currentTask, new ProgressCallback() {

            @Override
            public void updateProgress(String stage, double progress) {
                AbstractDealPreTaskCallback.this.updateProgress(stage, progress);
            }

            @Override
            public void done(PluginTaskResult taskResult) {
                taskResult.insertPreTaskResults(preTaskResultList);
                taskResult.setCurrentTask(currentTask);
                allDone(taskResult);
            }
        });

    }

    private void preTaskFailed(List<PluginTaskResult> preTaskResultList) {
        // The failed result gets the pre-task results attached, so the caller can see which
        // pre-task failed.
        PluginTaskResult result = PluginManager.getTaskResultFactory().failed(PluginErrorCode.PreTaskRunFailed);
        result.insertPreTaskResults(preTaskResultList);
        result.setCurrentTask(this.currentTask);
        allDone(result);
    }

    private void dealWithPreTask(List<PluginTask> preTaskList) {
        new PreTaskSubmitHelper(preTaskList).submit();
    }

    private class PreTaskSubmitHelper {

        //前置任务列表
        private final Queue<PluginTask> preTaskList;

        //任务执行结果
        private final List<PluginTaskResult> results = new ArrayList<PluginTaskResult>();

        /**
         * Copies the list into a LinkedList queue, so polling never alters the caller's list.
         */
        PreTaskSubmitHelper(List<PluginTask> preTaskList) {
            this.preTaskList = new LinkedList<PluginTask>(preTaskList);
        }

        /**
         * Runs pre-tasks strictly in sequence: the next one is submitted only from the previous
         * one's allDone, so results keep the order of the pre-task list.
         */
        void submit() {
            //如果任务列表为空，就可以退出了
            if (preTaskList.size() == 0) {
                preTasksDone(results);
            } else {
                //取出一个任务
                PluginTask task = preTaskList.poll();
                //立马执行
                PluginControllerHelper.submitTask(task, new ContinueSubmitCallback(task));
            }
        }


        /**
         * Extends the outer abstract class, so a pre-task that reports its own pre-tasks has them
         * run first, before its final result is stored.
         */
        private class ContinueSubmitCallback extends AbstractDealPreTaskCallback {

            ContinueSubmitCallback(PluginTask task) {
                super(task);
            }

            @Override
            protected void allDone(PluginTaskResult taskResult) {
                //一个任务执行完之后，将结果暂时保存
                results.add(taskResult);
                //继续执行下一个
                submit();
            }

            @Override
            public void updateProgress(String stage, double progress) {

                // Pre-task progress is forwarded to the outer callback, so the caller sees a
                // single progress stream.
                AbstractDealPreTaskCallback.this.updateProgress(stage, progress);
            }
        }
    }
}
