package com.fr.analysis.cloud;

import java.util.Collection;

/**
 * The single backend behind CloudAnalysisManager, which forwards every call to it except the
 * module registry. An executor that also implements AnalysisFileMerge enables mergeFile; any other
 * executor makes mergeFile return "".
 */
public interface AnalysisRecordExecutor {


    /**
     * 返回采集器定时任务
     */
    Collection<AnalysisCollectTask> getCollectTask();

    /**
     * 返回输出器定时任务
     */
    Collection<AnalysisExportTask> getExportTask();

    /**
     * 当前是否存在采集任务
     *
     * @param taskName 任务名字
     */
    boolean checkRecordTaskExist(String taskName);

    /**
     * 当前是否存在输出任务
     *
     * @param taskName 任务名字
     */
    boolean checkExportTaskExist(String taskName);

    /**
     * 新增采集定时任务
     *
     * @param task 采集任务
     */
    void addRecordTask(AnalysisCollectTask task);

    /**
     * 新增导出定时任务
     *
     * @param task 导出任务
     */
    void addExportTask(AnalysisExportTask task);


    /**
     * 手动上传
     */
    void manual();

    /**
     * 将指定年/月的日志数据导出
     *
     * @param year 年
     * @param month 月
     */
    void exportSpecificMonth(int year, int month);

    /**
     * 上传指定年/月的日志数据
     *
     * @param year 年
     * @param month 月
     */
    void uploadSpecificMonth(int year, int month);

    /**
     * 取消定时任务
     *
     * @param taskName 任务名字
     */
    void removeTask(String taskName);

    /**
     * 清理
     */
    void clean();
}
