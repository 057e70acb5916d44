/*
 * Base for mappers that describe a relation rather than a column. The field name fills the
 * parent's column-name slot, with column type -1 and no size. createTableColumn returns null, and
 * the mapper reports itself as a relation set that is neither a key nor directly related.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;

/**
 * 联系FieldColumnMapper，可能是对象的映射关系的一个描述。不直接对应一个字段，而是加载这个类时，由加载器自己添加一些字段或关联表等
 * 
 */
public abstract class RelationFCMapper extends AbstractFieldColumnMapper {

	private Class relatedClass;

	public RelationFCMapper(String fieldName, Class relatedClass) {
		super(fieldName, -1, null, null, false);
		this.relatedClass = relatedClass;
	}

	public Class getRelatedClass() {
		return relatedClass;
	}

	public void setRelatedClass(Class relatedClass) {
		this.relatedClass = relatedClass;
	}

	/**
	 * 创建TableColumn对象
	 * 
	 * @return TableColumn对象
	 */
	public Column createTableColumn() {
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
		return false;
	}

	/**
	 * 判断是否是关系对象的集合
	 * 
	 * @return 是，返回true，否则，返回false
	 */
	public boolean isRelationSet() {
		return true;
	}

	public boolean isDirectRelated() {
		return  false;
	}
}
