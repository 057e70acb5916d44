/*
 * Implements SolidRecordExecutor by forwarding every call to whatever
 * SolidRecordManager.getRegisteredExecutor returns at that moment, so it keeps no state of its
 * own. When no executor is registered, each call reaches the no-op EMPTY_EXECUTOR after the
 * manager logs a warning. Results therefore follow registration changes from one call to the next.
 */
package com.fr.analysis.cloud.solid.impl;

import com.fr.analysis.cloud.solid.SolidRecordExecutor;
import com.fr.analysis.cloud.solid.SolidRecordManager;
import com.fr.analysis.cloud.solid.SolidRecordTask;

import java.util.Collection;

/**
 * 定时器执行器
 */
public class DefaultSolidRecordExecutor implements SolidRecordExecutor {

    /**
     * 反馈任务信息
     *
     * @param taskName 名称
     * @return 结果信息
     */
    @Override
    public String feedBackTask(String taskName) throws Exception {
        // Empty string when no executor is registered.
        return SolidRecordManager.getRegisteredExecutor().feedBackTask(taskName);
    }


    /**
     * 手工solid全量保存
     *
     * @param value json
     * @throws Exception 异常
     */
    @Override
    public void saveByManual(String value) throws Exception {
        SolidRecordManager.getRegisteredExecutor().saveByManual(value);
    }

    /**
     * 删除solid文件
     *
     */
    @Override
    public void deleteSolidFile() {
        SolidRecordManager.getRegisteredExecutor().deleteSolidFile();
    }

    /**
     * 解锁solid文件
     *
     */
    @Override
    public void unlockSolidFile() {
        SolidRecordManager.getRegisteredExecutor().unlockSolidFile();
    }

    /**
     * 重启定时任务
     */
    @Override
    public void restart() {
        SolidRecordManager.getRegisteredExecutor().restart();
    }

    /**
     * 清理定时任务
     */
    @Override
    public void clean() {
        // Cleans the registered executor but leaves it registered, unlike
        // SolidRecordManager.reset.
        SolidRecordManager.getRegisteredExecutor().clean();
    }

    /**
     * 添加任务
     *
     * @param recordTask 任务
     */
    @Override
    public void addRecordTask(SolidRecordTask recordTask) {
        // Calls the executor's add directly, bypassing the duplicate-key check and the
        // pre-registration queue that SolidRecordManager.registerRecordService applies.
        SolidRecordManager.getRegisteredExecutor().addRecordTask(recordTask);
    }

    /**
     * 移除任务
     *
     * @param taskName 任务名称
     */
    @Override
    public void removeRecordTask(String taskName) {
        SolidRecordManager.getRegisteredExecutor().removeRecordTask(taskName);
    }

    /**
     * 任务是否已经存在
     *
     * @param name 任务名称
     * @return 是否存在
     */
    @Override
    public boolean checkRecordTaskExist(String name) {
        // False when no executor is registered.
        return SolidRecordManager.getRegisteredExecutor().checkRecordTaskExist(name);
    }

    /**
     * 获取已经注册的定时任务
     *
     * @return 定时任务
     */
    @Override
    public Collection<SolidRecordTask> getRecordTask() {
        // An empty list when no executor is registered.
        return SolidRecordManager.getRegisteredExecutor().getRecordTask();
    }
}
