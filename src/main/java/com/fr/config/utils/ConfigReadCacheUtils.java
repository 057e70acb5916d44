/*
 * Rebuilds configuration values and UniqueKey objects from an already-loaded DataMap and
 * class-name map instead of querying the DAOs. Lookup keys join namespace and key with
 * PrefixHandler, and the dot-ended form serves as a prefix for nested entries. A class is taken
 * from the argument when given, otherwise from the class map under the joined key, and names that
 * Configs.needIgnore rejects are skipped. The map and collection readers split the data per
 * element, then call the unchecked object reader for each element and store copies.
 */
package com.fr.config.utils;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ConfigReadCacheUtils {

    /**
     * Runs the checked read, then returns the result of object.copy() rather than the built object
     * itself; a null result is returned as is.
     */
    public static UniqueKey readObjectFromCache(String nameSpace, String key,
                                         DataMap dataMap, Map classMap, Class clazz, Set<String> ignoreClasses) {
        UniqueKey object = readObjectFromCache(nameSpace, key, dataMap, classMap, clazz, ignoreClasses, true);
        return object != null ? (UniqueKey) object.copy() : object;
    }

    public static UniqueKey readObjectFromCache(String nameSpace, String key,
                                         DataMap dataMap, Map classMap, Class clazz, Set<String> ignoreClasses, boolean shouldCheck) {
        // With shouldCheck, an object is built only when at least one plain entry key, or failing
        // that one XML entry key, starts with the dot-ended prefix; otherwise the result is null.
        // The per-element callers below pass false because their DataMap already holds only that
        // element's entries.
        if (shouldCheck) {
            String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
            boolean found = false;
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                if (entry.getKey().startsWith(p)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (Map.Entry entry : dataMap.entryXmlSet()) {
                    if (((String) entry.getKey()).startsWith(p)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return null;
            }
        }
        // With no explicit class, the class name is looked up under the joined key without the
        // trailing dot. A missing map, a missing name, an ignored name or a class that cannot be
        // loaded each gives null, and only the last is logged.
        if (clazz == null) {
            if (classMap == null) {
                return null;
            }
            String className = (String) classMap.get(PrefixHandler.concatPrefix(nameSpace, key));
            if (className == null) {
                return null;
            }
            if (Configs.needIgnore(ignoreClasses, className)) {
                return null;
            }
            try {
                clazz = StableUtils.classForName(className);
            } catch (ClassNotFoundException e) {
                FineLoggerFactory.getLogger().error("cannot find class ", e);
                return null;
            }
        }

        // This check is repeated because an explicit clazz bypasses the lookup branch above, where
        // the first ignore check lives.
        if (Configs.needIgnore(ignoreClasses, clazz.getName())) {
            return null;
        }

        // buildObject returns null only for ignored classes, which were already excluded, so
        // setData is not reached with null; the built object then points at the passed DataMap and
        // class map.
        UniqueKey object = (UniqueKey) ConfigReadUtils.buildObject(clazz, new String[]{nameSpace, key}, ignoreClasses);
        object.setData(dataMap);
        object.setClassInfo(classMap);
        return object;
    }

    /**
     * Reads the single stored string under the joined key and converts it with the ValueReader for
     * the given or looked-up class. It returns null when the string, the class map or the class
     * name is absent, or when the class cannot be loaded.
     */
    public static <T> T readPrimitiveValueFromCache(String nameSpace, String key,
                                             DataMap dataMap, Map classMap, Class clazz) {
        String re = dataMap.getEntity(PrefixHandler.concatPrefix(nameSpace, key));
        if (re == null) {
            return null;
        }
        Class cla = clazz;
        if (clazz == null) {
            if (classMap == null) {
                return null;
            }
            String className = (String) classMap.get(PrefixHandler.concatPrefix(nameSpace, key));
            if (className == null) {
                return null;
            }
            try {
                cla = StableUtils.classForName(className);
            } catch (ClassNotFoundException e) {
                FineLoggerFactory.getLogger().error("cannot find class", e);
                return null;
            }
        }
        return (T) ValueReader.get(cla).covert(re);
    }

    /**
     * 通过缓存读映射表
     *
     * @param nameSpace 键值前缀
     * @param key       键
     * @param dataMap   数据
     * @param keyClass  键的类
     * @param valueClass   值的类
     * @param resultMap   结果
     */
    public static void readSimpleMapFromCache(String nameSpace, String key, DataMap dataMap, Class keyClass,
                                       Class valueClass, Map resultMap) {

        // Every plain entry under the dot-ended prefix becomes one map entry, with both the key
        // suffix and the value converted. If p were "a.b.", an entry "a.b.x" with value "5" would
        // store the converted "x" and "5". XML entries are not scanned here.
        String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
        ValueReader keyReader = ValueReader.get(keyClass);
        ValueReader valueReader = ValueReader.get(valueClass);
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String k = entry.getKey();
            if (k.startsWith(p)) {
                String realKey = k.substring(p.length());
                String realvalue = entry.getValue();
                resultMap.put(keyReader.covert(realKey), valueReader.covert(realvalue));
            }
        }
    }

    /**
     * The whole collection is one string under the joined key and is decoded into the caller's
     * collection. The method returns null when that string is absent, leaving the collection
     * unchanged.
     */
    public static Collection readPrimitiveCollectionFromCache(String nameSpace, String key, DataMap data, Class clazz, Collection collection) {
        ValueReader valueReader = ValueReader.get(clazz);
        String str = data.getEntity(PrefixHandler.concatPrefix(nameSpace, key));
        if (str == null) {
            return null;
        }
        ValueReader.recoverCollectionFromString(str, collection, valueReader);
        return collection;
    }

    public static void readMapFromCache(String nameSpace, String key, DataMap dataMap, Map classMap, Class keyClass, Class valueClass, Map resultMap, Set<String> ignoreClasses) {
        // As the cast below shows, distinctMap yields element key to per-element DataMap. Each
        // element is read with namespace.key joined as its namespace and the element key as its
        // key.
        Map map = dataMap.distinctMap(PrefixHandler.concatPrefixWithDotEnd(nameSpace, key));
        ValueReader keyValueReader = KeyReader.create(ValueReader.get(keyClass));
        for (Map.Entry<String, DataMap> entry : (Set<Map.Entry<String, DataMap>>) map.entrySet()) {
            UniqueKey value = readObjectFromCache(PrefixHandler.concatPrefix(nameSpace, key), entry.getKey(), entry.getValue(), classMap, valueClass, ignoreClasses, false);
            // An element with an ignored or unresolvable class is skipped and does not stop the
            // rest of the map.
            if (value == null) {
                continue;
            }
            // The element key becomes the object's id and its own sub-map becomes its data. A copy
            // is then stored under the element key, converted by the reader that KeyReader wraps
            // around the key type's reader.
            value.setId(entry.getKey());
            value.setData(entry.getValue());
            value.setClassInfo(classMap);
            resultMap.put(keyValueReader.covert(entry.getKey()), value.copy());
        }
    }


    public static void readCollectionFromCache(String nameSpace, String key, DataMap dataMap, Map classMap, Class clazz, Collection collection, Set<String> ignoreClasses) {
        // Follows the same flow as readMapFromCache, but groups entries with distinctCollection
        // and adds the copies to the collection. Element keys are used only as ids.
        Map map = dataMap.distinctCollection(PrefixHandler.concatPrefixWithDotEnd(nameSpace, key));
        for (Map.Entry<String, DataMap> entry : (Set<Map.Entry<String, DataMap>>) map.entrySet()) {
            UniqueKey value = readObjectFromCache(PrefixHandler.concatPrefix(nameSpace, key), entry.getKey(), entry.getValue(), classMap, clazz, ignoreClasses, false);
            if (value == null) {
                continue;
            }
            value.setId(entry.getKey());
            value.setData(entry.getValue());
            value.setClassInfo(classMap);
            collection.add(value.copy());
        }
    }
}
