package com.fr.data.core.db;

/**
 * 数据访问对象映射的表名
 */
public interface TableName {

    /**
     * @return 表名(不含前缀)
     */
    String getName();
}
