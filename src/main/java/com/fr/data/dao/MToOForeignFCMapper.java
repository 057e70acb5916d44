/*
 * Marks a foreign-key field on the many side of a many-to-one relation; every constructor hands
 * its arguments to ForeignKeyFCMapper, adding only default flags.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 多对一的关系：这个类主要用于从“多”的一方，加入一个FieldColumnMapper， 用来在Object-Table Mapping中表示一对多的关系。<br />
 * 另外，需要注意的是：外键只有同时绑定了一对多的双方，即，同时维护了外键的表和被外键的表的对象关系映射描述，才是有效的。
 * 否则，我们只是在外键表中创建了一个列来存储另外一张表的KEY，但没有相应的外键约束产生。
 * 
 */
public class MToOForeignFCMapper extends ForeignKeyFCMapper {

	public MToOForeignFCMapper(String columnName, int columnType, String fieldName, ColumnSize size, boolean allowNull, Class relatedClass, boolean delCascade) {
		// The short form does not reference the primary key, because referenceToPrimaryKey is
		// passed as false.
		this(columnName, columnType, fieldName, size, allowNull, relatedClass, delCascade, false);

	}

	public MToOForeignFCMapper(String columnName, int columnType, String fieldName, ColumnSize size, boolean allowNull, Class relatedClass, boolean delCascade, boolean referenceToPrimaryKey) {
		super(columnName, columnType, fieldName, size, allowNull, relatedClass, delCascade, referenceToPrimaryKey);
	}

	public MToOForeignFCMapper(String columnName, int columnType, String fieldName, ColumnSize size, boolean allowNull, Class relatedClass, String foreignKeyNameStr, boolean foreignKeyDelCascade,
			boolean referenceToPrimaryKey) {
		// The named-key form passes a fixed false to the parent ahead of referenceToPrimaryKey, so
		// callers cannot set that flag here.
		super(columnName, columnType, fieldName, size, allowNull, relatedClass, foreignKeyNameStr, foreignKeyDelCascade, false, referenceToPrimaryKey);
	}
}
