/*
 * Holds a relation among several DAOBeans, storing either the beans or their ids in one slot per
 * class. The slot order for a ClassArrayKey is fixed by the first instance made for it and cached
 * in the static RELATION_KEY_MAP, which all callers share under its lock; later instances with
 * that key are placed through the cached map. Equality needs the very same cached map, so
 * clearRelationKey makes later instances unequal to earlier ones.
 */
package com.fr.data.dao;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * DAO的关系对象。当需要获得2个对象的关系时，基本思路就是，首先，判断对象的类型，构成一个类型数组生成一个独一无二的KEY，然后像一个大的<br>
 * HashTable一样，
 * 
 */
public class RelationObject extends DAOBean {

	private static final long serialVersionUID = -245489041691305700L;

	public static HashMap RELATION_KEY_MAP = new HashMap();

	/**
	 * KEY: Class Value: Class[]的下标Map
	 */
	private Map kvMap;

	//值对象，对象数组的顺序与kvMap中的值是一一对应的。toObj为true时存对象，否则存ID号
	private Object[] values;

	private boolean toObj = false;

	/**
	 * First call for a key: slots follow the order of values, so [user, role] gives {User→0,
	 * Role→1}, and with toObj the caller's array itself is kept. Later calls place each bean by
	 * class, so [role, user] still puts user in slot 0.
	 */
	public static RelationObject getInstance(long id, ClassArrayKey classKey, DAOBean[] values, boolean toObj) {
		if (ArrayUtils.isEmpty(values)) {
			throw new IllegalArgumentException("Empty values");
		} else {
			Map kvMap;
			Object[] init;
			synchronized (RELATION_KEY_MAP) {
				kvMap = (Map) RELATION_KEY_MAP.get(classKey);
				if (kvMap == null) {
					kvMap = new HashMap();
					for (int i = 0; i < values.length; i++) {
						// Two beans of one class leave that class pointing at the later index.
						kvMap.put(values[i].getClass(), new Integer(i));
					}
					RELATION_KEY_MAP.put(classKey, kvMap);
					if(toObj){
						init = values;
					} else {
						init = new Long[values.length];
						for (int i = 0; i < values.length; i++) {
							init[i] = new Long(values[i].getId());
						}
					}
				} else {
					init = null;
				}
			}
			if (init == null) {
				init = new Object[values.length];
				for (int i = 0; i < values.length; i++) {
					Integer index = (Integer) kvMap.get(values[i].getClass());
					if (index == null) {
						// A bean whose class was not in the first call's set is rejected.
						throw new IllegalArgumentException("No matched Class " + values[i].getClass());
					} else {
						if (toObj) {
							init[index.intValue()] = values[i];
						} else {
							init[index.intValue()] = new Long(values[i].getId());
						}
					}
				}
			}
			return new RelationObject(id, kvMap, init, toObj);
		}
	}

	/**
	 * 给定几个DAOBean，获得一个RelationObject实例
	 */
	public static RelationObject getInstance(DAOBean[] values) {
		if (ArrayUtils.isEmpty(values)) {
			throw new IllegalArgumentException("Empty values");
		} else {
			Class[] clazz = new Class[values.length];
			for (int i = 0; i < values.length; i++) {
				clazz[i] = values[i].getClass();
			}
			// Builds the key from the beans' classes in order, with id -1 and ids stored rather
			// than beans.
			return getInstance(-1, ClassArrayKey.getInstance(clazz), values, false);
		}
	}

	public boolean isToObj() {
		return toObj;
	}

	private RelationObject(long id, Map kvMap, Object[] values, boolean toObj) {
		this.kvMap = kvMap;
		this.id = id;
		this.values = values;
		this.toObj = toObj;
	}

	public Object getValue(Class clazz) {
		Integer index = (Integer) kvMap.get(clazz);
		return index == null ? null : values[index.intValue()];
	}

	public static void clearRelationKey() {
		synchronized (RELATION_KEY_MAP) {
			RELATION_KEY_MAP.clear();
		}
	}

	protected int hashCode4Properties() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((kvMap == null) ? 0 : kvMap.hashCode());
		result = prime * result + hashCode(values);
		return result;
	}

	/**
	 * 为单独实现一个对象的HashCode而使用
	 */
	private static int hashCode(Object[] os) {
		final int prime = 31;
		if (os == null) {
			return 0;
		}
		int result = 1;
		for (int i = 0; i < os.length; i++) {
			result = prime * result + ((os[i] == null) ? 0 : os[i].hashCode());
		}
		return result;
	}

	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RelationObject other = (RelationObject) obj;
		// Maps are compared by identity, which holds when both objects came from the same cache
		// entry.
		if (other.kvMap != kvMap) {
			return false;
		}
		if (other.id != id) {
			return false;
		}
		return ComparatorUtils.equals(values, other.values);
	}

	/**
	 * Same as equals4Properties but ignores id and skips the class and null checks.
	 */
	protected boolean equals4NoPersistence(Object obj) {
		RelationObject other = (RelationObject) obj;
		if (other.kvMap != kvMap) {
			return false;
		}
		return ComparatorUtils.equals(values, other.values);
	}

}
