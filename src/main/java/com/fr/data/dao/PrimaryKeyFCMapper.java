/*
 * Maps a field to the table's primary-key column. The column it creates is always non-null and a
 * primary key, with auto-increment on unless turned off. The mapper reports itself as a primary
 * key only, with no indirect relations.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.math.BigInteger;

/**
 * 这个类用来定义以字段为主键的FieldColumnMapper
 * 
 */
public class PrimaryKeyFCMapper extends AbstractFieldColumnMapper {

	private boolean selfIncrease = true;

	public PrimaryKeyFCMapper(String columnName, int columnType, ColumnSize size) {
		this(columnName, columnType, size, true);
	}

	public PrimaryKeyFCMapper(String columnName, int columnType, ColumnSize size,  boolean selfIncrease) {
		// allowNull is passed as true here, but createTableColumn sets it to false regardless.
		this(columnName, columnType, size, true, selfIncrease);
	}

	public PrimaryKeyFCMapper(String columnName, int columnType, ColumnSize size,  boolean allowNull, boolean selfIncrease) {
		// The field name is taken to be the column name.
		this(columnName, columnType, columnName, size, allowNull, selfIncrease);
	}

	public PrimaryKeyFCMapper(String columnName, int columnType, String fieldName, ColumnSize size,
			boolean allowNull, boolean selfIncrease) {
		super(columnName, columnType, fieldName, size, allowNull);
		this.selfIncrease = selfIncrease;
	}
	/**
	 * 创建TableColumn对象
	 * 
	 * @return TableColumn对象
	 */
	public Column createTableColumn() {
		Column column = super.createTableColumn();
		column.setAllowNull(false);
		column.setPrimaryKey(true);
		column.setSelfIncrease(selfIncrease);
		return column;
	}

	public Class[] getIndirectRelatedClass() {
		return null;
	}

	/**
	 * 判断是否是外键
	 * 
	 * @return 是，返回true，否则，返回false
	 */
	public boolean isForeignKey() {
		return false;
	}

	/**
	 * 判断是否是主键
	 * 
	 * @return 是，返回true，否则，返回false
	 */
	public boolean isPrimaryKey() {
		return true;
	}

	/**
	 * 判断是否是关系对象的集合
	 * 
	 * @return 是，返回true，否则，返回false
	 */
	public boolean isRelationSet() {
		return false;
	}

	public Object value2Field(Object value, DataAccessObjectSession session) throws Exception {
		// BigInteger values become Long through longValue, so values outside the long range keep
		// only their low 64 bits; any other value passes through unchanged.
		if(value instanceof BigInteger){
			return new Long(((BigInteger)value).longValue());
		}else{
			return value;
		}
	}


}
