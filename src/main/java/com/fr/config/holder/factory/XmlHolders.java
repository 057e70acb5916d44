/*
 * Static factories for holders whose values are XMLable objects, returned either as single-object
 * XmlConf or as XmlColConf and XmlMapConf containers. The deprecated overloads take a property and
 * a namespace and call setNameSpace before returning. The newer overloads optionally take a custom
 * property used as the storage key, plus an ordered flag. The collection overloads without the
 * flag delegate to the flagged ones with ordered set to true. The map overloads without the flag
 * construct XmlMapConf directly.
 */
package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.config.holder.impl.xml.XmlConf;
import com.fr.config.holder.impl.xml.XmlMapConf;
import com.fr.stable.xml.XMLable;

import java.util.Collection;
import java.util.Map;

/**
 * 用于定义以{@link com.fr.stable.xml.XMLable}形式保存的Conf
 */
@Deprecated
public class XmlHolders {

    /**
     * 外部使用
     */
    @Deprecated
    public static <T extends XMLable> Conf<T> obj(String property, T defaultValue, Class<T> classType, String nameSpace) {
        // The raw Conf cast is unchecked, so callers rely on classType matching T.
        return (Conf) new XmlConf<T>(property, defaultValue, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义对象
     */
    public static <T extends XMLable> Conf<T> obj(T defaultValue, Class<T> classType) {
        return (Conf) new XmlConf<T>(defaultValue, classType);
    }

    /**
     * 用于对象写数据库时自定制key值
     */
    public static <T extends XMLable> Conf<T> obj(T defaultValue, Class<T> classType, String property) {
        // Unlike the deprecated overload, the custom property is the third argument and no
        // namespace is set here.
        return (Conf) new XmlConf<T>(defaultValue, classType, property);
    }

    /**
     * 外部使用
     */
    @Deprecated
    public static <T extends XMLable> XmlColConf<Collection<T>> collection(String property, Collection<T> defaultValue, Class<T> classType, String nameSpace) {
        return new XmlColConf<Collection<T>>(property, defaultValue, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义Xml对象集合类
     */
    public static <T extends XMLable> XmlColConf<Collection<T>> collection(Collection<T> defaultValue, Class<T> classType) {
        // Collections default to ordered = true.
        return collection(defaultValue, classType, true);
    }

    /**
     * 用于定义Xml对象集合类
     */
    public static <T extends XMLable> XmlColConf<Collection<T>> collection(Collection<T> defaultValue, Class<T> classType, boolean ordered) {
        return new XmlColConf<Collection<T>>(defaultValue, classType, ordered);
    }

    /**
     * 用于定义可自定制key值的Xml对象集合类
     */
    public static <T extends XMLable> XmlColConf<Collection<T>> collection(Collection<T> defaultValue, Class<T> classType, String property) {
        // This delegates to the four-argument overload with ordered = true.
        return collection(defaultValue, classType, property, true);
    }

    /**
     * 用于定义可自定制key值的Xml对象集合类
     */
    public static <T extends XMLable> XmlColConf<Collection<T>> collection(Collection<T> defaultValue, Class<T> classType, String property, boolean ordered) {
        return new XmlColConf<Collection<T>>(defaultValue, classType, property, ordered);
    }

    /**
     * 外部使用
     */
    @Deprecated
    public static <K, V extends XMLable> XmlMapConf<Map<K, V>> map(String property, Map<K, V> defaultValue, Class keyClass, Class<V> classType, String nameSpace) {
        // keyClass is a raw Class, so the compiler does not check it against K.
        return new XmlMapConf<Map<K, V>>(property, defaultValue, keyClass, classType).setNameSpace(nameSpace);
    }

    /**
     * 用于定义Xml对象Map类
     */
    public static <K, V extends XMLable> XmlMapConf<Map<K, V>> map(Map<K, V> defaultValue, Class keyClass, Class<V> classType) {
        // No ordered flag is passed, so ordering is left to the XmlMapConf three-argument
        // constructor.
        return new XmlMapConf<Map<K, V>>(defaultValue, keyClass, classType);
    }

    /**
     * 用于定义Xml对象Map类
     */
    public static <K, V extends XMLable> XmlMapConf<Map<K, V>> map(Map<K, V> defaultValue, Class keyClass, Class<V> classType, boolean ordered) {
        return new XmlMapConf<Map<K, V>>(defaultValue, keyClass, classType, ordered);
    }

    /**
     * 用于定义可自定制key值的Xml对象Map类
     */
    public static <K, V extends XMLable> XmlMapConf<Map<K, V>> map(Map<K, V> defaultValue, Class keyClass, Class<V> classType, String property) {
        return new XmlMapConf<Map<K, V>>(defaultValue, keyClass, classType, property);
    }

    /**
     * 用于定义可自定制key值的Xml对象Map类
     */
    public static <K, V extends XMLable> XmlMapConf<Map<K, V>> map(Map<K, V> defaultValue, Class keyClass, Class<V> classType, String property, boolean ordered) {
        // Both the custom property and the ordered flag go straight to the constructor.
        return new XmlMapConf<Map<K, V>>(defaultValue, keyClass, classType, property, ordered);
    }
}
