package com.fr.store;

/**
 * Reports per-table record counts. Implementations decide what counts as a table.
 */
public interface StorageStatistics {

    /**
     * 一个表中一共有多少条记录
     *
     * @param tableName 表名
     * @return 记录的条数
     */
    long getCount(String tableName);
}
