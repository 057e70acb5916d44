/*
 * Reads configuration values and objects straight from the entity and class-helper DAOs, whereas
 * ConfigReadCacheUtils works on a loaded DataMap. Lookup keys join namespace and key with
 * PrefixHandler, and the dot-ended form is a prefix for nested entries. Object reads first confirm
 * that entities exist. buildObject then creates a UniqueKey instance with its namespace set, and
 * readObject gives each Conf field in the class hierarchy that namespace. Collection and map
 * readers take element keys from entity ids and read each key once. getData and getClassInfo load
 * whole namespaces under a retry policy.
 */
package com.fr.config.utils;

import com.fr.config.dao.DaoContext;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.config.entity.XmlEntity;
import com.fr.config.holder.Conf;
import com.fr.config.utils.xml.XmlConfigReadUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.retry.Retryer;
import com.fr.retry.RetryerBuilder;
import com.fr.retry.StopStrategies;
import com.fr.retry.WaitStrategies;
import com.fr.stable.StableUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 根据 dao 操作，从数据库中获取各种各样的配置
 *
 */
public class ConfigReadUtils {
    /**
     * Selects one entity under the two arguments joined in the order given and converts its string
     * with the reader for clazz. It returns null when no entity exists.
     */
    public static <T> T readPrimitiveValue(String key, String className, Class<T> clazz) {
        Entity e = DaoContext.getEntityDao().select(PrefixHandler.concatPrefix(key, className));
        if (e == null) {
            return null;
        }
        return (T) ValueReader.get(clazz).covert(e.getValue());
    }

    /**
     * The type comes from storage. An entity and a class helper must both exist under the same
     * joined key, and the helper's class name chooses the ValueReader. A missing record or a class
     * that cannot be loaded gives null.
     */
    public static <T> T readUnawarePrimitiveValue(String nameSpace, String key) {
        Entity e = DaoContext.getEntityDao().select(PrefixHandler.concatPrefix(nameSpace, key));
        if (e == null) {
            return null;
        }


        ClassHelper h = DaoContext.getClassHelperDao().select(PrefixHandler.concatPrefix(nameSpace, key));
        if (h == null) {
            return null;
        }
        String className = h.getClassName();
        Class cla = null;
        try {
            cla = StableUtils.classForName(className);
        } catch (ClassNotFoundException e1) {
            FineLoggerFactory.getLogger().error("cannot find class:" + className, e1);
            return null;
        }


        return (T) ValueReader.get(cla).covert(e.getValue());
    }

    /**
     * One entity holds the entire collection as a string, which is decoded into c. A missing
     * entity gives null, while a type with no registered ValueReader throws
     * IllegalArgumentException.
     */
    public static Collection readPrimitiveCollection(String nameSpace, String key, Collection c, Class clazz) {
        Entity e = DaoContext.getEntityDao().select(PrefixHandler.concatPrefix(nameSpace, key));

        if (e == null) {
            return null;
        }
        ValueReader valueReader = ValueReader.get(clazz);
        if (valueReader == null) {
            throw new IllegalArgumentException("please register valueReader" + clazz.getName());
        }

        ValueReader.recoverCollectionFromString(e.getValue(), c, valueReader);
        return c;
    }

    /**
     * 读取确定类型的对象
     *
     * @param nameSpace    键值对前缀
     * @param key          键值对
     * @param clazz        类型
     * @param ignoreupdate 忽略的类型
     * @return 获得的对象
     */
    public static <T> T readExplicitClassObject(String nameSpace, String key, Class<T> clazz, Set<String> ignoreupdate) {
        // find is used as a prefix search in this class, since results elsewhere are cut after the
        // prefix. Any entity under the joined key therefore counts as present, and only then is an
        // instance built.
        List<Entity> entityList = DaoContext.getEntityDao().find(PrefixHandler.concatPrefix(nameSpace, key));
        if (entityList == null || entityList.size() == 0) {
            return null;
        }

        // buildObject returns null for an ignored clazz, and readObject passes that null through
        // as the result.
        T t = (T) buildObject(clazz, new String[]{nameSpace, key}, ignoreupdate);

        return (T) readObject(clazz, t);
    }

    /**
     * Creates an instance through the public no-argument constructor, requires it to be a
     * UniqueKey, and sets its namespace to all path parts joined. Configs.checkField then
     * processes the instance under that same path. Ignored classes return null. A null class, a
     * failed instantiation or a type that is not a UniqueKey throws. For elements, the parts are
     * namespace, key and element key.
     */
    static Object buildObject(Class clazz, String[] nameSpace, Set<String> ignoreupdate) {
        if (clazz == null) {
            throw new IllegalArgumentException("clazz cannot be null");
        }
        Object object;
        if (Configs.needIgnore(ignoreupdate, clazz.getName())) {
            return null;
        }
        try {
            object = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(clazz + " cannot be initialized", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(clazz + " should have a public default constructor", e);
        }
        if (object instanceof UniqueKey) {
            String namespace = PrefixHandler.concatPrefix(nameSpace);
            ((UniqueKey) object).setNameSpace(namespace);
        } else {
            throw new RuntimeException(clazz + " should be a subtype of UniqueKey");
        }
        Configs.checkField(clazz,object, PrefixHandler.concatPrefix(nameSpace));
        return object;
    }


    /**
     * Works like readExplicitClassObject, except the class comes from the class helper stored
     * under the joined key. A missing helper or class name, an ignored name or a class that cannot
     * be loaded returns null before any entity query runs.
     */
    public static <T> T readAmbiguousClassObject(String nameSpace, String key, Set<String> ignoreupdate) {
        String p = PrefixHandler.concatPrefix(nameSpace, key);
        ClassHelper helper = DaoContext.getClassHelperDao().select(p);
        if (helper == null) {
            return null;
        }

        String className = helper.getClassName();
        if (className == null) {
            return null;
        }
        if (Configs.needIgnore(ignoreupdate, className)) {
            return null;
        }
        Class clazz = null;
        try {
            clazz = StableUtils.classForName(className);
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().error("cannot find class:" + className, e);
            return null;
        }
        // Entities are still required; a class helper with no stored entities gives null.
        List<Entity> entityList = DaoContext.getEntityDao().find(PrefixHandler.concatPrefix(nameSpace, key));
        if (entityList == null || entityList.size() == 0) {
            return null;
        }
        T t = (T) buildObject(clazz, new String[]{nameSpace, key}, ignoreupdate);

        return (T) readObject(clazz, t);
    }


    /**
     * 某个配置文件下某一键值的所有对象
     *
     * @param nameSpace    namespace
     * @param key          键
     * @param collection   集合
     * @param clazz        类型
     * @param ignoreupdate 忽略列表
     * @return 集合
     */
    public static Collection readExplicitCollectionClassObject(String nameSpace, String key, Collection collection, Class clazz, Set<String> ignoreupdate) {
        // Elements live under the dot-ended prefix. The eight characters of each entity id right
        // after the prefix are taken as the element key. The set makes later entities of an
        // already built element get skipped, so one element yields one object.
        String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
        List<Entity> entityList = DaoContext.getEntityDao().find(p);

        if (entityList != null) {
            Set<String> cache = new HashSet<String>();
            for (Entity e : entityList) {
                String realKey = e.getId().substring(p.length(), p.length() + 8);
                if (cache.contains(realKey)) {
                    continue;
                }
                cache.add(realKey);
                // The element's namespace becomes namespace, key and element key joined. An
                // ignored class yields null and is left out of the collection.
                Object object = buildObject(clazz, new String[]{nameSpace, key, realKey}, ignoreupdate);
                if (object != null) {
                    ((UniqueKey) object).setId(realKey);
                    Object temp = readObject(clazz, object);
                    collection.add(temp);

                }
            }

        }


        return collection;
    }


    /**
     * 某个配置文件下某一键值的所有对象
     *
     * @param key          键
     * @param nameSpace    namespace
     * @param collection   集合
     * @param ignoreupdate 忽略列表
     * @return 集合
     */
    public static Collection readAmbiguousCollectionClassObject(String nameSpace, String key, Collection collection, Set<String> ignoreupdate) {
        // Class names differ per element, so the helpers found under the joined key are indexed by
        // their full id first, giving one lookup per element instead of a query each.
        String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
        List<Entity> entityList = DaoContext.getEntityDao().find(p);
        List<ClassHelper> classHelperList = DaoContext.getClassHelperDao().find(PrefixHandler.concatPrefix(nameSpace, key));
        Map<String, ClassHelper> map = new HashMap<String, ClassHelper>();
        if (classHelperList != null) {
            for (ClassHelper helper : classHelperList) {
                map.put(helper.getId(), helper);
            }
        }

        if (entityList != null) {
            Set<String> cache = new HashSet<String>();
            for (Entity e : entityList) {
                String realKey = e.getId().substring(p.length(), p.length() + 8);
                if (cache.contains(realKey)) {
                    continue;
                }
                cache.add(realKey);
                // Helper ids are namespace, key and element key joined. Elements with no helper,
                // no class name or an ignored class are skipped.
                ClassHelper helper = map.get(PrefixHandler.concatPrefix(nameSpace, key, realKey));
                if (helper == null) {
                    continue;
                }
                String className = helper.getClassName();
                if (className == null) {
                    continue;
                }
                if (Configs.needIgnore(ignoreupdate, className)) {
                    continue;
                }

                Class clazz = null;
                try {
                    clazz = StableUtils.classForName(className);
                } catch (ClassNotFoundException e1) {
                    FineLoggerFactory.getLogger().error("cannot find class:" + className, e1);
                    return null;
                }
                Object object = buildObject(clazz, new String[]{nameSpace, key, realKey}, ignoreupdate);
                if (object != null) {
                    ((UniqueKey) object).setId(realKey);
                    collection.add(readObject(clazz, object));
                }
            }

        }
        return collection;
    }

    public static Map readAmbiguousMapClassObject(String nameSpace, String key, Map map, Class keyClass, Set<String> ignoreupdate) {
        // Stores each helper's class name by helper id for the per-element lookup below.
        String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
        List<Entity> entityList = DaoContext.getEntityDao().find(p);
        List<ClassHelper> classHelperList = DaoContext.getClassHelperDao().find(PrefixHandler.concatPrefix(nameSpace, key));
        Map<String, String> classMap = new HashMap<String, String>();
        if (classHelperList != null) {
            for (ClassHelper helper : classHelperList) {
                classMap.put(helper.getId(), helper.getClassName());
            }
        }

        // Element keys are read as strings from entity ids; this reader converts them to the map's
        // key type.
        ValueReader keyValueReader = KeyReader.create(ValueReader.get(keyClass));

        if (entityList != null) {
            Set<String> cache = new HashSet<String>();
            for (Entity e : entityList) {

                // getKey cuts the element key at the next dot after the prefix, so keys of any
                // length work. An id with no dot after the prefix is skipped.
                String realKey = getKey(e.getId(), p);
                if (realKey == null) {
                    continue;
                }
                if (cache.contains(realKey)) {
                    continue;
                }
                cache.add(realKey);
                String className = classMap.get(PrefixHandler.concatPrefix(nameSpace, key, realKey));
                if (className == null) {
                    continue;
                }
                if (Configs.needIgnore(ignoreupdate, className)) {
                    continue;
                }

                Class clazz = null;
                try {
                    clazz = StableUtils.classForName(className);
                } catch (ClassNotFoundException e1) {
                    FineLoggerFactory.getLogger().error("cannot find class:" + className, e1);
                    // A class that cannot be loaded is logged and only this element is skipped.
                    continue;
                }
                Object object = buildObject(clazz, new String[]{nameSpace, key, realKey}, ignoreupdate);
                if (object != null) {
                    ((UniqueKey) object).setId(realKey);
                    map.put(keyValueReader.covert(realKey), readObject(clazz, object));
                }
            }

        }
        return map;
    }


    /**
     * 读取某个配置文件下某一键值的所有对象
     *
     * @param nameSpace    namespace
     * @param key          原键
     * @param map          结果集
     * @param valueClass   值类型
     * @param keyClass     键类型
     * @param ignoreupdate 忽略的类
     * @return 集合
     */
    public static Map readExplicitMapClassObject(String nameSpace, String key, Map map, Class valueClass, Class keyClass, Set<String> ignoreupdate) {
        // Uses the same element-key scheme as readAmbiguousMapClassObject, but with valueClass
        // fixed for every element and no class-helper query.
        String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
        List<Entity> entityList = DaoContext.getEntityDao().find(p);
        ValueReader keyValueReader = KeyReader.create(ValueReader.get(keyClass));

        if (entityList != null) {
            Set<String> cache = new HashSet<String>();
            for (Entity e : entityList) {
                String realKey = getKey(e.getId(), p);
                if (realKey == null) {
                    continue;
                }
                if (cache.contains(realKey)) {
                    continue;
                }
                cache.add(realKey);
                Object object = buildObject(valueClass, new String[]{nameSpace, key, realKey}, ignoreupdate);
                if (object != null) {
                    ((UniqueKey) object).setId(realKey);

                    map.put(keyValueReader.covert(realKey), readObject(valueClass, object));
                }
            }

        }

        return map;
    }


    /**
     * 读取某个配置文件下某一键值的简单映射表
     *
     * @param nameSpace  namespace
     * @param key        原始 key 值
     * @param map        map
     * @param valueClass 值类型
     * @param keyClass   键类型
     * @return 集合
     */
    public static Map readPrimitiveMap(String nameSpace, String key, Map map, Class keyClass, Class valueClass) {
        // Each entity under the dot-ended prefix is one map entry, keyed by the id suffix after
        // the prefix. With p "a.b.", id "a.b.k" and value "1" store the converted "k" and "1". A
        // null find result returns the map untouched.
        String p = PrefixHandler.concatPrefixWithDotEnd(nameSpace, key);
        List<Entity> entityList = DaoContext.getEntityDao().find(p);

        if (entityList == null) {
            return map;
        }

        int length = p.length();
        ValueReader keyValueReader = ValueReader.get(keyClass);
        ValueReader valueValueReader = ValueReader.get(valueClass);
        for (Entity e : entityList) {
            map.put(keyValueReader.covert(e.getId().substring(length)), valueValueReader.covert(e.getValue()));
        }
        return map;
    }


    /**
     * Walks clazz and each superclass up to Object. Every declared field that holds a Conf gets
     * the object's namespace and is passed to Configs.setIdentifier with its Field. Fields that
     * cannot be read are skipped, and a null object gives null.
     */
    private static Object readObject(Class clazz, Object object) {
        if (object == null) {
            return null;
        }
        Class tempclazz = clazz;
        while (tempclazz != Object.class) {
            Field[] fields = tempclazz.getDeclaredFields();
            for (Field field : fields) {
                // Private and protected fields must be made accessible before field.get can read
                // them.
                field.setAccessible(true);
                Object objectTemp;
                try {
                    objectTemp = field.get(object);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (objectTemp instanceof Conf) {  //自动检测conf 变量
                    Conf c = (Conf) objectTemp;
                    c.setNameSpace(((UniqueKey) object).getNameSpace());
                    Configs.setIdentifier(c, field);
                }
            }
            tempclazz = tempclazz.getSuperclass();

        }

        return object;
    }

    /**
     * Returns the text from the end of the prefix up to the next '.', or null when no dot follows.
     * For example, tempKey "ab.x1.y" with prefix "ab." gives "x1", while "ab.x1" gives null. Only
     * the prefix's length is used; its content is not compared.
     */
    static String getKey(String tempKey, String prefix) {
        String realKey = null;
        char[] chs = tempKey.toCharArray();
        int start = prefix.length();
        int len = chs.length;
        for (int i = start; i < len; i++) {
            if (chs[i] == '.') {
                realKey = tempKey.substring(start, i);
                break;
            }

        }
        return realKey;
    }

    /**
     * 获取配置项
     */
    public static Entity getEntity(String nameSpace, String key) {
        return DaoContext.getEntityDao().select(PrefixHandler.concatPrefix(nameSpace, key));
    }

    /**
     * 获取配置项的类信息
     */
    public static ClassHelper getClassHelper(String nameSpace, String key) {
        return DaoContext.getClassHelperDao().select(PrefixHandler.concatPrefix(nameSpace, key));
    }

    /**
     * 存储是否含有
     */
    public static boolean containsKey(String nameSpace, String key) {
        // Relies on the prefix search, so any stored entity under the joined key counts as
        // contained.
        List<Entity> entityList = DaoContext.getEntityDao().find(PrefixHandler.concatPrefix(nameSpace, key));

        return entityList != null && entityList.size() != 0;
    }

    /**
     * 获取某个命名空间下的配置
     */
    public static DataMap getData(final String nameSpace) {

        // Builds the namespace's DataMap from database entities and XML entities, kept apart as
        // plain and XML entries, which ConfigReadCacheUtils scans separately. Each retry rebuilds
        // a fresh DataMap from both sources.
        final Callable<DataMap> callable = new Callable<DataMap>() {

            public DataMap call() throws Exception {
                DataMap dataMap = new DataMap();
                List<Entity> fromDb = DaoContext.getEntityDao()
                        .find(nameSpace);
                if (fromDb != null) {
                    for (Entity e : fromDb) {
                        dataMap.addEnitity(e.getId(), e.getValue());
                    }
                }

                List<XmlEntity> fromXml = XmlConfigReadUtils
                        .getData(nameSpace);
                if (fromXml != null) {
                    for (XmlEntity e : fromXml) {
                        dataMap.addXmlEntity(e.getId(), e.getValue());
                    }
                }

                return dataMap;
            }
        };

        // Any exception thrown by the callable, from either source, causes the whole load to run
        // again.
        final Retryer<DataMap> retryer = RetryerBuilder.<DataMap>newBuilder()
                // 如果异常
                .retryIfExceptionOfType(Exception.class)
                        // 停止策略: 尝试请求10次
                .withStopStrategy(StopStrategies.stopAfterAttempt(10))
                        // 等待策略: 每隔500ms
                .withWaitStrategy(
                        WaitStrategies.fixedWait(500, TimeUnit.MILLISECONDS))
                .build();

        return Configs.execute(retryer, callable);


    }

    /**
     * 获取某个命名空间下classhelper的value
     */
    public static Map getClassInfo(final String nameSpace) {
        // Maps each class helper's id to its class name across the namespace. This id-to-name
        // shape is what the cache reader's classMap lookups by joined key expect.
        final Callable<Map> callable = new Callable<Map>() {
            public Map call() throws Exception {
                Map classHelperInfo = new HashMap();
                List<ClassHelper> classHelpers = DaoContext.getClassHelperDao().find(nameSpace);

                if (classHelpers != null) {
                    for (ClassHelper classHelper : classHelpers) {
                        classHelperInfo.put(classHelper.getId(), classHelper.getClassName());
                    }

                }

                return classHelperInfo;
            }
        };

        // Uses the same retry policy as getData, so a failed query is repeated instead of
        // returning a partial map.
        final Retryer<Map> retryer = RetryerBuilder.<Map>newBuilder()
                // 如果异常
                .retryIfExceptionOfType(Exception.class)
                        // 停止策略: 尝试请求10次
                .withStopStrategy(StopStrategies.stopAfterAttempt(10))
                        // 等待策略: 每隔500ms
                .withWaitStrategy(
                        WaitStrategies.fixedWait(500, TimeUnit.MILLISECONDS))
                .build();

        return Configs.execute(retryer, callable);
    }
}
