/*
 * Supplies field values by reading the named field of the wrapped object through
 * StableUtils.getPrivateFieldValue.
 */
package com.fr.data.dao;

import com.fr.stable.StableUtils;

public class ObjectFVG implements FieldValueGetter{
	
	private Object obj;
	
	public ObjectFVG(Object obj){
		this.obj = obj;
	}

	public Object getFieldValue(String fieldName)throws Exception{
		return StableUtils.getPrivateFieldValue(obj, fieldName);
	}
}
