/*
 * Stores configuration values through the entity, class-helper and XML-entity DAOs from
 * DaoContext. Each write method first deletes what is stored under the target id or the dotted
 * prefix beneath it, returns on null or empty input, and then saves new rows, so a write replaces
 * stored data rather than merging with it. Class-helper rows hold runtime class names for values
 * whose declared type does not fix their class. Object writes stamp a namespace onto each
 * UniqueKey, and writeObject then walks the class chain, moving every Conf field holder to that
 * namespace and setting its value again. Collection and map items get their own namespace from
 * their id or encoded key.
 */
package com.fr.config.utils;

import com.fr.config.dao.DaoContext;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.config.entity.XmlEntity;
import com.fr.config.holder.Check;
import com.fr.config.holder.CheckedKey;
import com.fr.config.holder.Conf;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.SetList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ConfigWriteUtils {

	private static final char DOT = '.';

	/**
	 * Stores one value as a single entity row, turned into text by the ValueWriter for its runtime
	 * class. The delete runs before the null check, so passing null clears the stored value.
	 */
	public static <T> void writePrimitive(String nameSpace, String key, T value) {
		DaoContext.getEntityDao().delete(PrefixHandler.concatPrefix(nameSpace, key));
		if (value == null) {
			return;
		}
		ValueWriter writer = ValueWriter.get(value.getClass());
		DaoContext.getEntityDao().saveOrUpdate(new Entity(PrefixHandler.concatPrefix(nameSpace, key), writer.writeObject(value)));
	}

	/**
	 * Works like writePrimitive, but also saves the runtime class name under the same id so a
	 * reader can rebuild the right type. Both rows are deleted first, so a null value removes
	 * both.
	 */
	public static <T> void writeUnawarePrimitive(String nameSpace, String key, T value) {
		DaoContext.getEntityDao().delete(PrefixHandler.concatPrefix(nameSpace, key));
		DaoContext.getClassHelperDao().delete(PrefixHandler.concatPrefix(nameSpace, key));
		if (value == null) {
			return;
		}
		ValueWriter writer = ValueWriter.get(value.getClass());
		DaoContext.getEntityDao().saveOrUpdate(new Entity(PrefixHandler.concatPrefix(nameSpace, key), writer.writeObject(value)));
		DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(PrefixHandler.concatPrefix(nameSpace, key), value.getClass().getName()));
	}

	/**
	 * Only fields declared on valueClass and its superclasses are walked, so fields added by a
	 * subclass of the passed object are not stored.
	 */
	public static void writeExplicitClassObject(String nameSpace, String key, Object object, Class valueClass) {
		// Only rows nested under the dotted prefix are cleared; the row at the bare id is left
		// alone.
		DaoContext.getEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(nameSpace, key));

		if (object == null) {
			return;
		}

		if (!(object instanceof UniqueKey)) {
			throw new IllegalArgumentException("object should be a subtype of UniqueKey");
		}

		// A namespace that is already set marks an object read from the store; stamping it again
		// would move its Conf holders to another location, so it is rejected.
		if (((UniqueKey) object).getNameSpace() != null) {
			throw new IllegalArgumentException("could not set object fetch from db" + object);
		}

		((UniqueKey) object).setNameSpace(PrefixHandler.concatPrefix(nameSpace, key));
		// The namespace has to be set before this call, because writeObject copies it into every
		// Conf field.
		writeObject(valueClass, object);

	}

	public static void writeAmbiguousClassObject(String nameSpace, String key, Object object) {
		// Clears nested entity rows and class rows both at the exact id and beneath it, so a
		// previous value of a different class leaves no stale class name.
		removeEnityWithDot(PrefixHandler.concatPrefix(nameSpace, key));
		if (object == null) {
			return;
		}

		DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(PrefixHandler.concatPrefix(nameSpace, key), object.getClass().getName()));

		if (!(object instanceof UniqueKey)) {
			throw new IllegalArgumentException("object should be a subtype of UniqueKey");
		}

		if (((UniqueKey) object).getNameSpace() != null) {
			throw new IllegalArgumentException("could not set object fetch from db" + object);
		}

		((UniqueKey) object).setNameSpace(PrefixHandler.concatPrefix(nameSpace, key));
		// Fields are walked from the object's own runtime class, matching the class name just
		// recorded.
		writeObject(object.getClass(), object);
	}


	/**
	 * Each item is stored under a namespace built from nameSpace, key and the item's id, so two
	 * items with the same id share one namespace.
	 */
	public static void writeExplicitCollectionClassObject(String nameSpace, String key, Collection collection, Class valueClass) {
		String prefix = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
		DaoContext.getEntityDao().deletePrefix(prefix);
		// Entity and XML rows under the prefix are both cleared, so items dropped from the
		// collection leave no rows behind.
		DaoContext.getXmlEntityDao().deletePrefix(prefix);

		if (collection == null || collection.size() == 0) {
			return;
		}


		for (Object object : collection) {
			if (object == null) {
				continue;
			}
			// This check fails only after the old rows are gone and earlier items have been
			// written, so a bad element leaves a partial write.
			if (!(object instanceof UniqueKey)) {
				throw new IllegalArgumentException("value in Collection should be a subtype of UniqueKey");
			}

			((UniqueKey) object).setNameSpace(PrefixHandler.concatPrefix(nameSpace, key, ((UniqueKey) object).getId()));
			writeObject(valueClass, object);

		}
	}

	/**
	 * Same as the explicit version, but it also records each item's runtime class under its item
	 * namespace and walks fields from that class.
	 */
	public static void writeAmbiguousCollectionClassObject(String nameSpace, String key, Collection collection) {
		String prefix = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
		DaoContext.getEntityDao().deletePrefix(prefix);
		DaoContext.getClassHelperDao().deletePrefix(prefix);
		DaoContext.getXmlEntityDao().deletePrefix(prefix);
		if (collection == null || collection.size() == 0) {
			return;
		}


		for (Object object : collection) {
			if (object == null) {
				continue;
			}
			if (!(object instanceof UniqueKey)) {
				throw new IllegalArgumentException("value in Collection should be a subtype of UniqueKey");
			}

			String itemSpace = PrefixHandler.concatPrefix(nameSpace, key, ((UniqueKey) object).getId());
			DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(itemSpace, object.getClass().getName()));
			((UniqueKey) object).setNameSpace(itemSpace);

			writeObject(object.getClass(), object);

		}
	}

	public static void writeExplicitMapClassObject(String nameSpace, String key, Map map, Class valueClass, Class keyClass) {
		String prefix = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
		DaoContext.getEntityDao().deletePrefix(prefix);
		DaoContext.getXmlEntityDao().deletePrefix(prefix);
		if (map == null || map.size() == 0) {
			return;
		}


		// KeyWriter turns every dot in the encoded key into "_A_DOT". For example, key "a.b"
		// becomes "a_A_DOTb", so a key cannot add an extra path level.
		ValueWriter writer = KeyWriter.create(ValueWriter.get(keyClass));
		for (Object obj : map.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			String p = writer.writeObject(entry.getKey());
			if (p.contains(".")) {
				throw new IllegalArgumentException("map key cannot contains .");
			}
			Object value = entry.getValue();
			// A null value is skipped, so its key is not stored at all.
			if (value == null) {
				continue;
			}
			if (!(value instanceof UniqueKey)) {
				throw new IllegalArgumentException("value in Map should be a subtype of UniqueKey");
			}

			((UniqueKey) value).setNameSpace(PrefixHandler.concatPrefix(nameSpace, key, p));
			writeObject(valueClass, value);
		}
	}

	/**
	 * Map counterpart of writeAmbiguousCollectionClassObject: each value gets a class row and a
	 * namespace built from the encoded entry key.
	 */
	public static void writeAmbiguousMapClassObject(String nameSpace, String key, Map map, Class valueClass) {
		String prefix = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
		DaoContext.getEntityDao().deletePrefix(prefix);
		DaoContext.getXmlEntityDao().deletePrefix(prefix);
		DaoContext.getClassHelperDao().deletePrefix(prefix);
		if (map == null || map.size() == 0) {
			return;
		}

		// Keys are encoded through KeyWriter wrapped around the ValueWriter looked up for
		// valueClass.
		ValueWriter writer = KeyWriter.create(ValueWriter.get(valueClass));
		for (Object obj : map.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			String p = writer.writeObject(entry.getKey());
			if (p.contains(".")) {
				throw new IllegalArgumentException("map key cannot contains .");
			}
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			if (!(value instanceof UniqueKey)) {
				throw new IllegalArgumentException("value in Map should be a subtype of UniqueKey");
			}

			String valueSpace = PrefixHandler.concatPrefix(nameSpace, key, p);
			DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(valueSpace, value.getClass().getName()));
			((UniqueKey) value).setNameSpace(valueSpace);
			writeObject(value.getClass(), value);
		}
	}

	public static void writePrimitiveMap(String nameSpace, String key, Map map, Class keyClass, Class valueClass) {
		// As with the object maps, the prefix here has a trailing dot, so keys that merely start
		// with "nameSpace.key" (such as "nameSpace.keyX") are kept.
		DaoContext.getEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(nameSpace, key));
		if (map == null || map.size() == 0) {
			return;
		}


		// Keys use the plain writer, not KeyWriter, so dots inside a key are stored as they are.
		ValueWriter keyWriter = ValueWriter.get(keyClass);
		ValueWriter valueWriter = ValueWriter.get(valueClass);


		for (Object obj : map.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			String p = keyWriter.writeObject(entry.getKey());
			String value = valueWriter.writeObject(entry.getValue());
			// Each entry becomes its own row under nameSpace, key and the encoded key.
			DaoContext.getEntityDao().saveOrUpdate(new Entity(PrefixHandler.concatPrefix(nameSpace, key, p), value));
		}
	}


	/**
	 * Entity rows are deleted by the raw id prefix without a trailing dot. Class rows are deleted
	 * only at the id itself and beneath its dotted prefix.
	 */
	public static void remove(String id) {
		DaoContext.getEntityDao().deletePrefix(id);
		removeClassInfo(id);
	}

	public static void removeEnityWithDot(String id) {
		DaoContext.getEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(id));
		removeClassInfo(id);
	}

	/**
	 * Two deletes are needed: the dotted prefix does not match the bare id, and a bare prefix
	 * would also match sibling ids that only start with the same text.
	 */
	private static void removeClassInfo(String id) {
		DaoContext.getClassHelperDao().delete(id);
		DaoContext.getClassHelperDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(id));
	}

	/**
	 * Removes only the exact entity row; nested rows and class rows stay.
	 */
	public static void removeExplicit(String id) {
		DaoContext.getEntityDao().delete(id);
	}

	/**
	 * Stores the whole collection as one text row built by stringValueOfCollection. An empty
	 * collection is still written. A null collection throws, but only after the old row is
	 * deleted.
	 */
	public static void writePrimitiveCollection(String nameSpace, String key, Collection collection, Class valueClass) {
		String id = PrefixHandler.concatPrefix(nameSpace, key);
		DaoContext.getEntityDao().delete(id);
		if (collection == null) {
			throw new IllegalArgumentException("collection cannot be null");
		}

		ValueWriter writer = ValueWriter.get(valueClass);

		// A class with no registered writer is reported with its name instead of failing later.
		if (writer == null) {
			throw new IllegalArgumentException("please register valueWriter " + valueClass.getName());
		}

		String text = ValueWriter.stringValueOfCollection(collection, writer);

		DaoContext.getEntityDao().saveOrUpdate(new Entity(id, text));
	}

	/**
	 * Walks declared fields from clazz up to Object. Non-Conf fields are ignored. Preconditions
	 * are that object is a UniqueKey and that clazz is a class whose superclass chain reaches
	 * Object.
	 */
	private static void writeObject(Class clazz, Object object) {
		Class superClass = clazz;
		while (superClass != Object.class) {
			for (Field field : superClass.getDeclaredFields()) {
				field.setAccessible(true);
				Object fieldValue = null;
				try {
					fieldValue = field.get(object);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (fieldValue instanceof Conf) {
					Check check = field.getAnnotation(Check.class);
					Conf c = (Conf) fieldValue;
					if (check != null) {
						c.setKey(new CheckedKey(check.clazz(), check.value()));
					}
					// The value is read before the holder moves, then set again after the
					// namespace and property are fixed, so it lands at the new location. A null
					// value is not set, which leaves the location as the caller's delete left it.
					Object value = c.get();
					c.setNameSpace(((UniqueKey) object).getNameSpace());
					Configs.setIdentifier(c, field);
					if (value != null) {
						c.set(value);
					}
				}
			}
			superClass = superClass.getSuperclass();
		}
	}

	/**
	 * 修改key值
	 *
	 * @param nameSpace
	 * @param oldKey
	 * @param newKey
	 */
	public static void changeMapKey(String nameSpace, String oldKey, String newKey) {
		// Moves one map entry's rows from oldKey to newKey. It refuses if the new prefix already
		// holds rows and requires the old prefix to hold some. It copies entity and XML rows under
		// the rewritten id, deletes the old rows, and then renames the class rows.
		String newPrefix = PrefixHandler.concatPrefixWithDotEnd(nameSpace, newKey);
		if (DaoContext.getEntityDao().find(newPrefix).size() > 0) {
			throw new RuntimeException(newKey + " data already exist");
		}
		String oldPrefix = PrefixHandler.concatPrefixWithDotEnd(nameSpace, oldKey);
		List<Entity> entityList = DaoContext.getEntityDao().find(oldPrefix);
		if (entityList == null || entityList.size() == 0) {
			throw new IllegalArgumentException(oldKey + "not exists");
		}


		for (Entity entity : entityList) {
			// Copies are saved before the old rows are deleted, so a failure part way through
			// leaves the old data in place.
			String path = entity.getId().replace(oldPrefix, newPrefix);
			DaoContext.getEntityDao().saveOrUpdate(new Entity(path, entity.getValue()));
		}
		DaoContext.getEntityDao().deletePrefix(oldPrefix);
		for (XmlEntity xmlEntity : DaoContext.getXmlEntityDao().find(oldPrefix)) {
			DaoContext.getXmlEntityDao().saveOrUpdate(new XmlEntity(xmlEntity.getId().replace(oldPrefix, newPrefix), xmlEntity.getValue()));
		}
		DaoContext.getXmlEntityDao().deletePrefix(oldPrefix);

		// Class rows are looked up by the bare key, because an ambiguous value's own class row
		// sits there rather than under the dotted prefix.
		String oldClassKey = PrefixHandler.concatPrefix(nameSpace, oldKey);
		String newClassKey = PrefixHandler.concatPrefix(nameSpace, newKey);
		List<ClassHelper> classHelperList = DaoContext.getClassHelperDao().find(oldClassKey);
		if (classHelperList != null && classHelperList.size() > 0) {
			int length = oldClassKey.length();
			for (ClassHelper classHelper : classHelperList) {
				String id = classHelper.getId();

				// A lookup by bare key also returns sibling ids such as oldKey plus "x"; an id
				// that continues past the key with anything but a dot belongs to another key and
				// is skipped.
				if (id.length() > length && DOT != id.charAt(length)) {
					continue;
				}

				String path = id.replace(oldClassKey, newClassKey);
				DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(path, classHelper.getClassName()));
			}

			DaoContext.getClassHelperDao().delete(oldClassKey);
			DaoContext.getClassHelperDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(oldClassKey));
		}

	}

	public static void add2SimpleCollection(String nameSpace, String key, Class valueClass, Object value) {
		add2SimpleCollection(nameSpace, key, valueClass, value, true);
	}

	/**
	 * Read-modify-write: the stored collection is loaded into a fresh ArrayList, or into what
	 * SetList.setList builds around one, the value is appended, and the whole row is rewritten.
	 */
	public static void add2SimpleCollection(String nameSpace, String key, Class valueClass, Object value, boolean isArrayList) {
		Collection collection = null;
		if (isArrayList) {
			collection = new ArrayList();
		} else {
			collection = SetList.setList(new ArrayList());
		}

		ConfigReadUtils.readPrimitiveCollection(nameSpace, key, collection, valueClass);
		collection.add(value);
		ConfigWriteUtils.writePrimitiveCollection(nameSpace, key, collection, valueClass);
	}

	public static void removeFromSimpleCollection(String nameSpace, String key, Class valueClass, Object value) {
		removeFromSimpleCollection(nameSpace, key, valueClass, value, true);
	}

	/**
	 * A missing value is only logged; the collection is still written back unchanged.
	 */
	public static void removeFromSimpleCollection(String nameSpace, String key, Class valueClass, Object value, boolean isArrayList) {
		Collection collection = null;
		if (isArrayList) {
			collection = new ArrayList();
		} else {
			collection = SetList.setList(new ArrayList());
		}
		ConfigReadUtils.readPrimitiveCollection(nameSpace, key, collection, valueClass);
		if (!collection.remove(value)) {
			FineLoggerFactory.getLogger().error("cannot find related value :" + value);
		}
		ConfigWriteUtils.writePrimitiveCollection(nameSpace, key, collection, valueClass);
	}

	/**
	 * Stores already-encoded text at the id; null clears the row.
	 */
	public static void saveEntity(String nameSpace, String key, String data) {
		String id = PrefixHandler.concatPrefix(nameSpace, key);
		DaoContext.getEntityDao().delete(id);
		if (data == null) {
			return;
		}
		DaoContext.getEntityDao().saveOrUpdate(new Entity(id, data));
	}

	public static void saveClassHelper(String nameSpace, String key, String data) {
		String id = PrefixHandler.concatPrefix(nameSpace, key);
		DaoContext.getClassHelperDao().delete(id);
		if (data == null) {
			return;
		}
		DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(id, data));
	}

	/**
	 * Like saveClassHelper, but takes the finished id instead of building it from nameSpace and
	 * key.
	 */
	public static void saveClass(String id, String data) {
		DaoContext.getClassHelperDao().delete(id);
		if (data == null) {
			return;
		}
		DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(id, data));
	}

}
