/*
 * Describes a field related through two classes: it keeps a second class beside the related class
 * from RelationFCMapper and reports both as its indirect relations.
 */
package com.fr.data.dao;

/**
 * 多对多再对多的联系
 * 
 */
public class MToMToMRelationFCMapper extends RelationFCMapper {
	private Class anotherRelatedClass;

	public MToMToMRelationFCMapper(String fieldName, Class clazz,Class anotherClazz) {
		super(fieldName, clazz);
		this.anotherRelatedClass =anotherClazz;
	}
	public Class getAnotherRelatedClass() {
		return anotherRelatedClass;
	}

	public void setAnotherRelatedClass(Class anotherRelatedClass) {
		this.anotherRelatedClass = anotherRelatedClass;
	}

	
	@Override
	public Class[] getIndirectRelatedClass() {
		return new Class[] { getRelatedClass(), anotherRelatedClass };
	}
}
