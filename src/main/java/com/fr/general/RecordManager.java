package com.fr.general;

/**
 * RecordManager 接口。
 */

public interface RecordManager {
    /**
     * Shared no-op recorder: every record call does nothing and isOK is false.
     */
    RecordManager EMPTY = new RecordManager() {
        @Override
        public void recordErrorInfo(String username, short recordErrorType, String typeMark, String typeString, String stackString) throws Exception {

        }

        @Override
        public boolean isOK() {
            // False marks this recorder as not initialised.
            return false;
        }

        @Override
        public void recordScheduleInfo(String userName, short recordType, String taskName, String taskType, String schedulerName, String message) throws Exception {

        }

        @Override
        public void recordInfo(Record record) throws Exception {

        }

        @Override
        public void recordExecuteInfo(String reportPath, DeclareRecordType recordType, ExecuteInfo executeInfo) throws Exception {

        }

        @Override
        public void recordAccessNoExecuteInfo(String reportPath, DeclareRecordType recordType, ExecuteInfo executeInfo) throws Exception {

        }

        @Override
        public void recordExportInfo(String userName, String reportPath, DeclareRecordType recordType, long exportTime, String exportType) throws Exception {

        }

        @Override
        public void recordPrintInfo(String userName, String reportPath, DeclareRecordType recordType) throws Exception {

        }

        @Override
        public void recordFSInfo(String recordType, String reportPath, String userName) throws Exception {

        }

        @Override
        public void recordPRIInfo(long address, short userID, short writeMode, String creatorUserName) throws Exception {

        }
    };//空实现
    /**
     * 记录错误信息
     *
     * @param username 错误相关用户
     * @param type 错误类型
     * @param typeMark 错误等级
     * @param typeString 错误类型信息
     * @param info 错误相关信息
     */
    public void recordErrorInfo(String username, short type, String typeMark, String typeString, String info) throws Exception;

    /**
     * 是否正常初始化完成
     *
     * @return 是否正常初始化
     */
    public boolean isOK();


    /**
     * 记录Schedule信息
     *
     * @param uid 用户ID
     * @param recordType 操作类型
     * @param description 描述
     * @param name schedule名称
     * @param schedulerName 调度器名称
     * @param group 组名
     */
    public void recordScheduleInfo(String uid, short recordType, String description, String name, String schedulerName, String group) throws Exception;

    /**
     * 记录操作信息
     * 
     * @param record 操作记录对象
     */
    public void recordInfo(Record record) throws Exception;

    /** 
     * 记录系统信息
     *
     * @param reportTitle 报表标题
     * @param declareRecordType 报表类型
     * @param info 报表执行相关信息
     * 
     * @throws Exception
     */
    @Deprecated
    public void recordExecuteInfo(String reportTitle, DeclareRecordType declareRecordType, ExecuteInfo info) throws Exception;

    /**
     * 记录系统无法执行信息
     *
     * @param reportTitle 报表标题
     * @param declareRecordType 报表类型
     * @param info 报表无法执行相关信息
     *
     * @throws Exception
     */
    @Deprecated
    public void recordAccessNoExecuteInfo(String reportTitle, DeclareRecordType declareRecordType, ExecuteInfo info) throws Exception;

    /**
     * 记录导出信息
     *
     * @param uid 用户ID
     * @param fileName 文件名
     * @param type 文件类型
     * @param fileSize 文件大小
     * @param exportType 导出类型
     *
     * @throws Exception
     */
    @Deprecated
    public void recordExportInfo(String uid, String fileName, DeclareRecordType type, long fileSize, String exportType) throws Exception;

    /**
     * 记录报表打印信息
     * 
     * @param uid 用户ID
     * @param filePath 文件路径
     * @param type 报表类型
     * @throws Exception
     */
    @Deprecated
    public void recordPrintInfo(String uid, String filePath, DeclareRecordType type) throws Exception;

    /**
     * 记录新建文件夹信息
     *
     * @param uid
     * @param filePath
     * @param name
     * @throws Exception
     */
    @Deprecated
    public void recordFSInfo(String uid, String filePath, String name) throws Exception;

    /**
     * 记录参数信息
     * 
     * @param address 地址
     * @param userID 用户ID
     * @param writeMode 写方式
     * @param name 姓名
     * @throws Exception
     */
    public void recordPRIInfo(long address, short userID, short writeMode, String name) throws Exception;

}
