package com.fr.data.core.db.dialect.base.key.check;

/**
 * 判断表存在在哪个数据库中
 */
public enum DataBaseType {
    /**
     * 在oracle中存在
     */
    ORACLE,
    /**
     * 在其他数据库中存在
     */
    OTHERS
}
