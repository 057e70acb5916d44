package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class CommonFieldColumnMapper extends AbstractFieldColumnMapper {

    /**
     * When null, values pass through unchanged in both directions.
     */
    private FCValueMapper valueMapper = null;

    /**
     * 构造函数
     *
     * @param fieldName 字段名
     * @param type      类型
     * @param size      长度
     */
    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize size) {
        super(fieldName, type, size);
    }

    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize size, boolean allowNull) {
        super(fieldName, type, size, allowNull);
    }

    /**
     * 构造函数
     *
     * @param fieldName  字段名
     * @param type       类型
     * @param columnName 字段名
     * @param size       长度
     * @param allowNull  是否是null
     */
    public CommonFieldColumnMapper(String fieldName, int type, String columnName, ColumnSize size, boolean allowNull) {
        this(fieldName, type, columnName, size, allowNull, null);
    }

    /**
     * 构造函数
     *
     * @param fieldName   字段名
     * @param type        类型
     * @param columnName  字段名
     * @param size        长度
     * @param allowNull   是否是null
     * @param valueMapper 值映射
     */
    public CommonFieldColumnMapper(String fieldName, int type, String columnName, ColumnSize size, boolean allowNull,
                                   FCValueMapper valueMapper) {
        super(fieldName, type, columnName, size, allowNull);
        this.valueMapper = valueMapper;
    }

    /**
     * @return 间接相关类.
     */
    public Class[] getIndirectRelatedClass() {
        return null;
    }

    /**
     * @return 判断是否是外键.
     */
    public boolean isForeignKey() {
        return false;
    }

    /**
     * @return 判断是否是主键
     */
    public boolean isPrimaryKey() {
        return false;
    }

    /**
     * @return 判断是否是关系集合.
     */
    public boolean isRelationSet() {
        return false;
    }

    /**
     * 作出自己相对应的修改DataAccessObject里面的fieldValue
     *
     * @param fieldValue 成员变量值
     * @param session    数据库持久化会话
     * @return 改变后的field
     */
    public Object field2Value(Object fieldValue, DataAccessObjectSession session) {
        // The session is not used; conversion depends only on the value mapper.
        return valueMapper == null ? fieldValue : valueMapper.field2Value(fieldValue);
    }

    /**
     * 作出自己相对应的修改DataAccessObject里面的fieldValue
     *
     * @param value   列数据
     * @param session 数据库持久化会话
     * @return 改变后的value
     */
    public Object value2Field(Object value, DataAccessObjectSession session) {
        return valueMapper == null ? value : valueMapper.value2Field(value);
    }

}
