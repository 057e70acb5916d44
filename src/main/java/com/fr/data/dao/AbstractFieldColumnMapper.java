package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * FieldColumnMapper的抽象实现.
 * 在DataAccessObject框架中，field2Value和value2Field的操作是可以由使用者修改的.
 *
 */
public abstract class AbstractFieldColumnMapper implements FieldColumnMapper {

    private String fieldName;
    /**
     * 数据类型
     */
    private int type;
    private String columnName;
    // 一个ColumnSize对象(有精度和范围)
    private ColumnSize size;
    //是否允许空(默认是允许为可以为空)
    private boolean allowNull = true;

    /**
     * 构造函数
     */
    public AbstractFieldColumnMapper(String fieldName, int type, ColumnSize size) {
        // With no column name given, the column name is the field name, and nulls are allowed.
        this(fieldName, type, fieldName, size, true);
    }

    /**
     * 构造函数
     *
     * @param fieldName  字段名
     * @param type       数据类型
     * @param size       大小设置
     * @param allowNull  是否允许为空
     */
    public AbstractFieldColumnMapper(String fieldName, int type, ColumnSize size, boolean allowNull) {
        this(fieldName, type, fieldName, size, allowNull);
    }

    /**
     * 构造函数
     */
    public AbstractFieldColumnMapper(String fieldName, int type, String columnName, ColumnSize size, boolean allowNull) {
        this.fieldName = fieldName;
        this.type = type;
        this.columnName = columnName;
        this.size = size;
        this.allowNull = allowNull;
    }

    /**
     * 设置字段名.
     *
     * @param fieldName 字段名
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * 获得字段名.
     *
     * @return 字段名
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * 设置字段类型.
     *
     * @param type 字段类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取字段类型.
     *
     * @return 字段类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置列名.
     *
     * @param columnName 列名
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * 获得列名.
     *
     * @return 列名
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * 获取字段的精度和范围.
     *
     * @return 字段的精度和范围
     */
    public ColumnSize getColumnSize() {
        return size;
    }

    /**
     * 设置字段精度和范围.
     *
     * @param columnSize 字段精度和范围
     */
    public void setColumnSize(ColumnSize columnSize) {
        this.size = columnSize;
    }

    /**
     * 返回一个boolean值判断该字段的存在情况是不是允许为null
     *
     * @return 该字段值是否允许为null
     */
    public boolean allowNull() {
        return allowNull;
    }

    /**
     * 设置此字段是否允许为null
     *
     * @param allowNull 此字段是否允许为null
     */
    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    /**
     * @return 外键信息，如无外键（即在表对象中不代表外链）则返回 null.
     */
    public ForeignKeyInfo getForeignKeyInfo() {
        return null;
    }

    /**
     * 创建一个表对象用.
     */
    public Column createTableColumn() {
        // The null and the two false flags are passed to Column unchanged; only name, type, size
        // and nullability come from this mapper.
        return new Column(this.columnName, this.type, this.size, null, this.allowNull, false, false);
    }

    /**
     * 作出自己相对应的修改DataAccessObject里面的fieldValue(如果需要换成数据库的值)
     * 默认原样返回.
     *
     * @param fieldValue 成员变量值
     * @param session    数据库持久性操作会话类
     */
    public Object field2Value(Object fieldValue, DataAccessObjectSession session) throws Exception {
        // Subclasses override this pair to turn field values into column values and back; by
        // default the value passes through unchanged.
        return fieldValue;
    }

    /**
     * 作出自己相对应的修改DataAccessObject里面的fieldValue
     * 将列数据还原为成员变量值, 默认原样返回.
     *
     * @param value   列数据
     * @param session 数据库持久性操作会话类
     */
    public Object value2Field(Object value, DataAccessObjectSession session) throws Exception {
        return value;
    }
}
