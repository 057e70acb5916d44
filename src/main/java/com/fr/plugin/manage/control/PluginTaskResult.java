package com.fr.plugin.manage.control;

import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.error.PluginErrorCode;

import java.util.List;

/**
 * The result of execute plugin operate task
 *
 */
public interface PluginTaskResult {

    /**
     * The result of task is whether success or not.
     * If this task contain pre-task, pre-task not success will cause this task failed.
     *
     * @return true when task handled successfully; else false.
     */
    boolean isSuccess();

    /**
     * Gets the error code which alert when task failed.
     *
     * @return The error code, when task failed.
     */
    PluginBaseErrorCode getCode();

    /**
     * Gets the detailed error information, return when task failed.
     *
     * @return The detailed error info, when task failed.
     */
    PluginErrorCode errorCode();

    /**
     * Gets the pre-tasks, must exec pre-task then exec task.
     * This method usually use by task finish handling method, do not
     * call it unless you know what your are doing.
     *
     * @return pre-tasks, may be null or empty.
     */
    List<PluginTask> getPreTasks();

    /**
     * When pre-task run done, run with result.
     *
     * @param taskResults pre-task result
     */
    void insertPreTaskResults(List<PluginTaskResult> taskResults);

    /**
     * Because task can contain pre-task, so pre-result also to return.
     *
     * @return Task result list.
     */
    List<PluginTaskResult> asList();

    /**
     * Set by AbstractDealPreTaskCallback before allDone, so it names the task this result belongs
     * to within a pre-task chain.
     */
    PluginTask getCurrentTask();

    /**
     * Overwrites any earlier value; a failure result built by the factory gets the outer task, not
     * the pre-task that failed.
     */
    void setCurrentTask(PluginTask pluginTask);
}
