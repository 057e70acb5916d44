package com.fr.data.load;

/**
 * 可以延后执行的任务, 条件满足后由 LazyExecutionManager 执行
 */
public interface LazyExecutionJob {

    /**
     * 执行任务
     *
     * @throws LazyExecutionException 执行出错
     */
    void waitForRun() throws LazyExecutionException;
}
