/*
 * Static factories that build the config holders: each overload constructs one holder type
 * (SimConf, ObjConf, ColConf, ObjectColConf, MapConf or ObjectMapConf) from a default value plus
 * the element, key or value classes, and hands it back unchanged. The deprecated overloads also
 * take a property name and a namespace, and they apply the namespace through the holder's
 * setNameSpace before returning the chained result. The other overloads pass neither. In the
 * constructors shown, ColConf, MapConf and ObjConf then run with a null property, and
 * ObjectColConf passes null to its super constructor.
 */
package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.ObjConf;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.config.holder.impl.SimConf;

import java.util.Collection;
import java.util.Map;

/**
 * Conf的生成工具类
 * 值为空的情况注意区分默认值和缓存的区别
 */
public class Holders {

    /**
     * 用于定义简单类型（基本类型和string）
     */
    @Deprecated
    public static <T> Conf<T> simple(String property, T defaultValue, String nameSpace) {
        // The property goes to the constructor and the namespace is applied afterwards. The value
        // returned is whatever setNameSpace returns.
        return new SimConf<T>(property, defaultValue).setNameSpace(nameSpace);
    }

    /**
     * 用于定义简单类型（基本类型和string）
     */
    public static <T> Conf<T> simple(T defaultValue) {
        return new SimConf<T>(defaultValue);
    }

    /**
     * 外部使用
     */
    @Deprecated
    public static <T> Conf<T> obj(String property, T defaultValue, Class<T> classType, String nameSpace) {
        return new ObjConf<T>(property, defaultValue, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义对象，值为空的情况可能明确存成了空或者没设存进了默认值
     */
    public static <T> Conf<T> obj(T defaultValue, Class<T> classType) {
        // If a namespaced ObjConf reads no stored value, it falls back to this default, and a
        // UniqueKey default is cloned per namespace. A null read result can therefore be either an
        // explicitly stored null or a null default.
        return new ObjConf<T>(defaultValue, classType);
    }

    /**
     * 外部使用
     */
    @Deprecated
    public static <K> Conf<Collection<K>> collection(String property, Collection<K> defaultValue, Class<K> classType, String nameSpace) {
        // The raw cast is needed because ColConf<Collection<K>> extends Conf<Collection>, not
        // Conf<Collection<K>>, so the result cannot be returned as the declared type without it.
        return (Conf) new ColConf<Collection<K>>(property, defaultValue, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义集合类
     *
     * @param defaultValue 默认值，不允许默认值设置为空
     * @param classType    范型
     * @param <K>          范型
     */
    public static <K> ColConf<Collection<K>> collection(Collection<K> defaultValue, Class<K> classType) {
        // The ColConf constructor throws IllegalArgumentException for a null collection. An empty
        // collection is accepted but does not set hasDefaultValue.
        return new ColConf<Collection<K>>(defaultValue, classType);
    }

    /**
     * 外部使用
     */
    @Deprecated
    public static <T> ObjectColConf<Collection<T>> objCollection(String property, Collection<T> collection, Class<T> classType, String nameSpace) {
        return new ObjectColConf<Collection<T>>(property, collection, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义对象集合类
     *
     * @param collection 如果需要定义默认值，不允许默认值设置为空而是需要新建一个list
     * @param classType  范型
     * @param <T>        范型
     */
    public static <T> ObjectColConf<Collection<T>> objCollection(Collection<T> collection, Class<T> classType) {
        return new ObjectColConf<Collection<T>>(collection, classType);
    }

    /**
     * 可以定义需要根据key进行排序的对象集合
     *
     * @param collection 如果需要定义默认值，不允许默认值设置为空而是需要新建一个list
     * @param order      是否需要排序
     * @param <T>        范型
     */
    public static <T> ObjectColConf<Collection<T>> objCollection(Collection<T> collection, Class<T> classType, boolean order) {
        // With order true, passing a Set throws IllegalArgumentException. A List gets an extra
        // String collection that holds the key order.
        return new ObjectColConf<Collection<T>>(collection, classType, order);
    }

    /**
     * 用于定义map
     */
    @Deprecated
    public static <K, V> MapConf<Map<K, V>> map(String property, Map<K, V> defaultValue, Class<K> keyClass, Class<V> classType, String nameSpace) {
        return new MapConf<Map<K, V>>(property, defaultValue, keyClass, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义map
     *
     * @param defaultValue 默认值，如果需要定义默认值不能为空
     * @param keyClass     key类型
     * @param classType    value类型
     * @param <K>          key范型
     * @param <V>          value范型
     */
    public static <K, V> MapConf<Map<K, V>> map(Map<K, V> defaultValue, Class<K> keyClass, Class<V> classType) {
        // The MapConf constructor rejects a null map with IllegalArgumentException, so pass an
        // empty map when there is no default.
        return new MapConf<Map<K, V>>(defaultValue, keyClass, classType);
    }

    /**
     * 用于定义map
     */
    @Deprecated
    public static <K, V> ObjectMapConf<Map<K, V>> objMap(String property, Map<K, V> defaultValue, Class<K> keyClass, Class<V> classType, String nameSpace) {
        return new ObjectMapConf<Map<K, V>>(property, defaultValue, keyClass, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义map
     *
     * @param defaultValue 默认值，如果需要定义默认值不能为空
     * @param classType    范型
     * @param <K>          范型
     * @param <V>          范型
     */
    public static <K, V> ObjectMapConf<Map<K, V>> objMap(Map<K, V> defaultValue, Class<K> keyClass, Class<V> classType) {
        return new ObjectMapConf<Map<K, V>>(defaultValue, keyClass, classType);
    }

    /**
     * 用于定义map
     *
     * @param defaultValue 默认值，如果需要定义默认值不能为空
     * @param classType    范型
     * @param order        是否需要排序
     * @param <K>          范型
     * @param <V>          范型
     */
    public static <K, V> ObjectMapConf<Map<K, V>> objMap(Map<K, V> defaultValue, Class<K> keyClass, Class<V> classType, boolean order) {
        // The order flag goes straight to the ObjectMapConf constructor, which handles it.
        return new ObjectMapConf<Map<K, V>>(defaultValue, keyClass, classType, order);
    }
}
