/*
 * Declares what a solid-record executor offers: feedback on a named task, a manual full save from
 * a JSON value, deleting and unlocking the solid file, restarting and cleaning scheduled tasks,
 * and adding, removing, checking and listing SolidRecordTask entries by name. EMPTY_EXECUTOR
 * implements every method as a no-op that returns an empty or false result.
 * SolidRecordManager.getRegisteredExecutor hands it out when no real executor is registered, so
 * callers never get null.
 */
package com.fr.analysis.cloud.solid;

import com.fr.workspace.base.WorkspaceAPI;

import java.util.ArrayList;
import java.util.Collection;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Solid_Record", ignore = true)
public interface SolidRecordExecutor {

    /**
     * 空实现
     */
    SolidRecordExecutor EMPTY_EXECUTOR = new SolidRecordExecutor() {

        @Override
        public String feedBackTask(String param) throws Exception {
            // An empty string rather than null lets callers use the result without a null check.
            return "";
        }

        @Override
        public void saveByManual(String value) throws Exception {

        }


        /**
         * 删除solid文件
         */
        @Override
        public void deleteSolidFile() {

        }

        /**
         * 解锁solid文件
         */
        @Override
        public void unlockSolidFile() {

        }

        @Override
        public void restart() {

        }

        @Override
        public void clean() {

        }

        @Override
        public void addRecordTask(SolidRecordTask recordTask) {

        }

        @Override
        public void removeRecordTask(String taskName) {

        }

        @Override
        public boolean checkRecordTaskExist(String taskName) {
            // Always false, which matches addRecordTask storing nothing.
            return false;
        }

        @Override
        public Collection<SolidRecordTask> getRecordTask() {
            // A new list on each call, so a caller that adds to it changes no shared state.
            return new ArrayList<SolidRecordTask>();
        }
    };

    /**
     * 反馈任务信息
     *
     * @param name 名称
     * @return 结果信息
     * @throws Exception 异常信息
     */
    String feedBackTask(String name) throws Exception;

    /**
     * 手工solid全量保存
     *
     * @param value json
     * @throws Exception 异常
     */
    void saveByManual(String value) throws Exception;

    /**
     * 删除solid文件
     */
    void deleteSolidFile();

    /**
     * 解锁solid文件
     */
    void unlockSolidFile();

    /**
     * 重启定时任务
     */
    void restart();

    /**
     * 清理定时任务
     */
    void clean();

    /**
     * 添加任务
     *
     * @param recordTask 任务
     */
    void addRecordTask(SolidRecordTask recordTask);

    /**
     * 移除任务
     *
     * @param taskName 任务名称
     */
    void removeRecordTask(String taskName);

    /**
     * 任务是否已经存在
     *
     * @param name 任务名称
     * @return 是否存在
     */
    boolean checkRecordTaskExist(String name);

    /**
     * 获取已经注册的定时任务
     *
     * @return 定时任务
     */
    Collection<SolidRecordTask> getRecordTask();
}
