package com.fr.update.collect;

import com.fr.update.task.UpdateTask;

import java.util.List;

/**
 * Collects tasks one by one, then hands them back as a list in a single step.
 */
public interface UpdateTaskCollector<T extends UpdateTask> {
    /**
     * 收集任务
     *
     * @param task 升级任务
     */
    void collect(T task);

    /**
     * 完成任务收集
     *
     * @return  收集后的任务列表
     */
    List<T> complete();
}
