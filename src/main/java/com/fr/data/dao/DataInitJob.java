package com.fr.data.dao;

/**
 * 建表后初始化数据的任务
 */
public interface DataInitJob {

    /**
     * 初始化数据
     *
     * @param session  会话
     * @param newTable 表是否刚刚创建
     * @throws Exception 初始化出错
     */
    void initData(DataAccessObjectSession session, boolean newTable) throws Exception;

    /**
     * @return 初始化出错时记录的信息
     */
    String errorMessage();
}
