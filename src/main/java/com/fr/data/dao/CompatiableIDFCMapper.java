/*
 * Maps a column that stores a numeric id to a field that holds the referenced object. Without an
 * FCValueMapper, reading loads the object of fieldClazz through the session by that id. Writing
 * saves the object and stores its private "id" field, and a null object is stored as -1. With a
 * mapper, both directions are delegated to it. The constructor accepts only BIGINT or INTEGER
 * column types.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.stable.StableUtils;

import java.sql.Types;

/**
 * 兼容以前配置的字段映射.
 * 列中存的是id, 字段是对应的对象.
 *
 */
public class CompatiableIDFCMapper extends AbstractFieldColumnMapper {

    /**
     * The class that value2Field asks the session to load.
     */
    private Class fieldClazz;
    private FCValueMapper valueMapper = null;

    public CompatiableIDFCMapper(Class fieldClazz, String fieldName, int type, String columnName, ColumnSize size, boolean allowNull) {
        this(fieldClazz, fieldName, type, columnName, size, allowNull, null);
    }

    public CompatiableIDFCMapper(Class fieldClazz, String fieldName, int type, String columnName, ColumnSize size, boolean allowNull, FCValueMapper valueMapper) {
        super(fieldName, type, columnName, size, allowNull);
        this.fieldClazz = fieldClazz;
        this.valueMapper = valueMapper;
        // Checked after the fields are set; a column type such as Types.VARCHAR throws
        // IllegalArgumentException.
        if (type != Types.BIGINT && type != Types.INTEGER) {
            throw new IllegalArgumentException("The type must be java.sql.Types.BIGINT or java.sql.Types.INTEGER !");
        }
    }

    /**
     * 设置Field类
     *
     * @param fieldClazz 类
     */
    public void setFieldClazz(Class fieldClazz) {
        this.fieldClazz = fieldClazz;
    }

    /**
     * 获得Field类
     *
     * @return 类
     */
    public Class getFieldClazz() {
        return fieldClazz;
    }

    /**
     * 作出自己相对应的修改DataAccessObject里面的fieldValue
     * 没有值映射时, 按id从会话中载入对象.
     *
     * @param value   列数据
     * @param session 数据库持久化会话
     * @return 成员变量值
     */
    public Object value2Field(Object value, DataAccessObjectSession session) throws Exception {
        if (valueMapper == null) {
            // The column value must be a Number. For example, an Integer 5 becomes 5L before
            // loading; a null value throws NullPointerException.
            return session.load(fieldClazz, ((Number) value).longValue());
        }
        return valueMapper.value2Field(value);
    }

    /**
     * 作出自己相对应的修改DataAccessObject里面的fieldValue
     * 没有值映射时, 保存对象并返回其id, 对象为null时返回-1.
     */
    public Object field2Value(Object fieldValue, DataAccessObjectSession session) throws Exception {

        if (valueMapper == null) {
            if (fieldValue == null) {
                // A null object is not saved; it is written as -1.
                return new Long(-1);
            }
            // The object is saved through the session before its private id field is read and
            // returned as the column value.
            session.saveOrUpdate(fieldValue);
            return StableUtils.getPrivateFieldValue(fieldValue, "id");
        }

        return valueMapper.field2Value(fieldValue);
    }

    /**
     * 删除
     */
    public void delete(Object fieldValue, DataAccessObjectSession session) throws Exception {
        // A null field value has nothing to delete and is skipped.
        if (fieldValue == null) {
            return;
        }
        session.delete(fieldValue);
    }

    /**
     * 间接相关的类.
     *
     * @return null
     */
    public Class[] getIndirectRelatedClass() {
        return null;
    }

    /**
     * 是否是外键.
     *
     * @return 一定是false
     */
    public boolean isForeignKey() {
        return false;
    }

    /**
     * 是否是主键.
     *
     * @return 一定是false
     */
    public boolean isPrimaryKey() {
        return false;
    }

    /**
     * 是否是集合类型.
     *
     * @return 一定是false
     */
    public boolean isRelationSet() {
        return false;
    }

}
