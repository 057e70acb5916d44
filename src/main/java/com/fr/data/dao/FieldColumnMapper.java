package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 对象成员变量与表列之间的映射
 */
public interface FieldColumnMapper {

    /**
     * @return 成员变量名
     */
    String getFieldName();

    /**
     * @return 列的 java.sql.Types 类型
     */
    int getType();

    /**
     * @return 列名
     */
    String getColumnName();

    /**
     * @return 列的精度和范围
     */
    ColumnSize getColumnSize();

    /**
     * @return 列是否允许为空
     */
    boolean allowNull();

    /**
     * @return 外键信息, 不代表外键时为 null
     */
    ForeignKeyInfo getForeignKeyInfo();

    /**
     * @return 建表用的列对象
     */
    Column createTableColumn();

    /**
     * 把成员变量值转换为列值
     */
    Object field2Value(Object fieldValue, DataAccessObjectSession session) throws Exception;

    /**
     * 把列值还原为成员变量值
     */
    Object value2Field(Object value, DataAccessObjectSession session) throws Exception;

    /**
     * @return 间接相关的类
     */
    Class[] getIndirectRelatedClass();

    /**
     * @return 是否是外键
     */
    boolean isForeignKey();

    /**
     * @return 是否是主键
     */
    boolean isPrimaryKey();

    /**
     * @return 是否是关系集合
     */
    boolean isRelationSet();
}
