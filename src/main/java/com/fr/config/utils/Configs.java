/*
 * Reflection and ordering helpers used when reading and writing configuration objects.
 * isAmbiguousClass flags types that cannot be instantiated directly. setIdentifier and checkField
 * bind Conf field holders to a property name and a namespace, and newInstance builds objects
 * through the no-argument constructor. sortMap and sortCollection reorder loaded data to a given
 * key order and record missing keys in badKeys, which needIgnore then checks. execute runs a task
 * through a Retryer and rethrows its failures as unchecked exceptions.
 */
package com.fr.config.utils;

import com.fr.config.Identifier;
import com.fr.config.holder.Check;
import com.fr.config.holder.CheckedKey;
import com.fr.config.holder.Conf;
import com.fr.log.FineLoggerFactory;
import com.fr.retry.RetryException;
import com.fr.retry.Retryer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class Configs {

	public static boolean isAmbiguousClass(Class aClass) {
		// Null, interfaces and abstract classes count as ambiguous; for example, List gives true
		// and ArrayList gives false.
		return aClass == null || aClass.isInterface() || Modifier.isAbstract(aClass.getModifiers());
	}

	public static void setIdentifier(Conf c, Field field) {
		// Acts only while the property is unset, so the first binding wins and later calls change
		// nothing. The @Identifier value takes priority over the field name, and the Check key is
		// applied only here.
		if (c.getProperty() == null) {
			Identifier identifier = field.getAnnotation(Identifier.class);
			Check check = field.getAnnotation(Check.class);
			if (identifier == null) {
				c.setProperty(field.getName());
			} else {
				c.setProperty(identifier.value());
			}
			if (check != null) {
				c.setKey(new CheckedKey(check.clazz(), check.value()));
			}
		}
	}

	/**
	 * Unlike writeObject, it keeps a namespace that is already set, fills it in only when null,
	 * and skips inaccessible fields instead of throwing.
	 */
	public static void checkField(Class clazz, Object object, String nameSpace) {
		Class superClass = clazz;
		while (superClass != Object.class) {
			for (Field field : superClass.getDeclaredFields()) {
				field.setAccessible(true);
				Object fieldValue = null;
				try {
					fieldValue = field.get(object);
				} catch (IllegalAccessException e) {
					continue;
				}
				if (fieldValue instanceof Conf) {
					Conf c = (Conf) fieldValue;
					setIdentifier(c, field);
					if (c.getNameSpace() == null) {
						c.setNameSpace(nameSpace);
					}
				}
			}
			superClass = superClass.getSuperclass();
		}
	}

	public static Object newInstance(Class clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("clazz cannot be null");
		}
		Object newObject = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor. Both failure types
			// are logged and rethrown without the original cause attached.
			newObject = clazz.newInstance();
		} catch (InstantiationException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			throw new RuntimeException("cannot initialize class " + clazz.getName());
		} catch (IllegalAccessException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			throw new RuntimeException("cannot initialize class " + clazz.getName());
		}
		return newObject;
	}

	/**
	 * Empty keys leave both map and badKeys untouched. Otherwise map entries whose key is absent
	 * from keys are dropped. For example, keys [b, a, c] and map {a=1, b=2} give map b=2, a=1 and
	 * badKeys {c}; that order holds only if map keeps insertion order.
	 */
	public static <K, V> void sortMap(Collection<K> keys, Map<K, V> map, Set<K> badKeys) {
		if (keys == null || keys.isEmpty()) {
			return;
		}
		Map<K, V> temp = new HashMap<K,V>();
		temp.putAll(map);
		map.clear();
		badKeys.clear();
		for (K key : keys) {
			V v =  temp.get(key);
			// A key mapped to null is treated the same as a missing key.
			if (v == null) {
				badKeys.add(key);
				FineLoggerFactory.getLogger().error("Cannot find key :" + key + " in Map, this may cause inconsistency!");
				continue;
			}
			map.put(key, v);
		}
	}

	/**
	 * Objects are matched by UniqueKey id. Elements that are not UniqueKeys are dropped, and for
	 * duplicate ids the last one wins. For example, keys [k2, k1] and objects with ids k1 and k2
	 * give [k2-object, k1-object].
	 */
	public static <T> void sortCollection(Collection<String> keys, Collection<T> collection, Set<String> badKeys) {
		if (keys == null || keys.isEmpty()) {
			return;
		}
		Map<String, UniqueKey> key2object = new HashMap<String, UniqueKey>();
		for (Object object : collection) {
			if (object instanceof UniqueKey) {
				UniqueKey uniqueKey = (UniqueKey) object;
				key2object.put(uniqueKey.getId(), uniqueKey);
			}
		}
		collection.clear();
		badKeys.clear();
		for (String key : keys) {
			T t = (T) key2object.get(key);
			if (t == null) {
				badKeys.add(key);
				FineLoggerFactory.getLogger().error("Cannot find key :" + key + " in Collection, this may cause inconsistency!");
				continue;
			}
			collection.add(t);
		}
	}


	public static boolean needIgnore(Set<String> badKeys,String id) {
		// A null set means nothing is ignored.
		if(badKeys != null){
			return badKeys.contains(id);
		}
		return false;
	}



	public static <T> T execute(Retryer<T> retryer,Callable<T> task){
		try {
			return  retryer.call(task);
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		} catch (RetryException e) {
			// Uses the last failed attempt's cause: a RuntimeException is rethrown as it is,
			// anything else is wrapped.
			Throwable cause = e.getLastFailedAttempt().getExceptionCause();
			if(cause instanceof RuntimeException){
				throw (RuntimeException)cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
