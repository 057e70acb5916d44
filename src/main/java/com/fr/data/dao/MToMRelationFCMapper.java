/*
 * Many-to-many field mapper whose single indirect related class makes the operator generate a join
 * table.
 */
package com.fr.data.dao;

/**
 * 用于多对多的 关联字段映射
 */
public class MToMRelationFCMapper extends RelationFCMapper {
	public MToMRelationFCMapper(String fieldName, Class relatedClass) {
		super(fieldName, relatedClass);
	}

	/**
	 * 关联类
	 * @return    关联类
	 */
	@Override
	public Class[] getIndirectRelatedClass() {
		return new Class[] {this.getRelatedClass()};
	}
}
