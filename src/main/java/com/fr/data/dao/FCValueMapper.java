package com.fr.data.dao;

/**
 * 成员变量值与列值之间的转换
 */
public interface FCValueMapper {

    /**
     * @param fieldValue 成员变量值
     * @return 存入数据库的列值
     */
    Object field2Value(Object fieldValue);

    /**
     * @param value 列值
     * @return 成员变量值
     */
    Object value2Field(Object value);
}
