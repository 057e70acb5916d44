/*
 * Holds a collection of simple values. With no namespace, the holder only keeps the collection in
 * its field t, and add, remove and set change it directly. With a namespace set, writes go through
 * ConfigWriteUtils. Reads in doGet take the values from cached data when getData() is non-null, or
 * otherwise from ConfigReadUtils. They refill t in place and return getCache(), a synchronized
 * unmodifiable view over t. invalidateExtraInfo empties t for namespaced holders that have no
 * non-empty default.
 */
package com.fr.config.holder.impl;

import com.fr.common.annotations.Open;
import com.fr.config.holder.Conf;
import com.fr.config.utils.ConfigReadCacheUtils;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.SynchronizedUnmodifiableList;
import com.fr.config.utils.SynchronizedUnmodifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 用于存简单类型的集合
 */
@Open
public class ColConf<T extends Collection> extends Conf<Collection> {

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) super.get();
    }


    /**
     * This is the element class that the read and write utilities use to convert each stored
     * value.
     */
    protected Class valueType;

    /**
     * A null collection throws IllegalArgumentException. Only a non-empty collection counts as a
     * default, so `new ArrayList()` leaves hasDefaultValue unchanged.
     */
    public ColConf(String key, Collection t, Class valueType) {
        super(key, t);
        if (t == null) {
            throw new  IllegalArgumentException("collection cannot be null");
        }
        if (t.size() > 0) {
            hasDefaultValue = true;
        }
        this.valueType = valueType;

    }

    public ColConf(Collection t, Class valueType) {
        this(null, t, valueType);
    }

    /**
     * A namespaced holder writes the element to the store under nameSpace and property and leaves
     * t unchanged. The element only appears in t after the next doGet.
     */
    public void add(Object object) {
        if (nameSpace != null) {
            ConfigWriteUtils.add2SimpleCollection(nameSpace, property, valueType, object);
        } else {
            t.add(object);
        }
    }

    public void remove(Object object) {
        if (nameSpace != null) {
            ConfigWriteUtils.removeFromSimpleCollection(nameSpace, property, valueType, object);
        } else {
            t.remove(object);
        }
    }

    @Override
    protected void doSet(Collection newT) {
        if (nameSpace != null) {
            ConfigWriteUtils.writePrimitiveCollection(nameSpace, property, newT, valueType);
        } else {
            this.t = newT;
        }
    }

    @Override
    protected Collection doGet() {
        if (nameSpace != null) {
            //这个collection可能有多种类型直接用ArrayList代替
            Collection data = new ArrayList();
            Collection bData = null;
            if (getData() != null) {
                // Both readers fill data and return a value that is non-null when something was
                // read. A null return leaves t holding its previous contents.
                bData = ConfigReadCacheUtils.readPrimitiveCollectionFromCache(nameSpace, property, getData(), valueType, data);
            } else {
                bData = ConfigReadUtils.readPrimitiveCollection(nameSpace, property, data, valueType);
            }
            //将结果更新到缓存
            if (bData != null) {
                // Refilling the existing t, rather than replacing it, keeps any views returned
                // earlier by doGetCache pointing at the current data.
                t.clear();
                if (data != null) {
                    for (Object o : data) {
                        t.add(o);
                    }
                }
            }
            return getCache();
        } else {
            return t;
        }
    }

    //返回一个同步不可修改的集合
    protected Collection doGetCache() {
        // Any collection that is not a List is cast to Set, so other collection types throw
        // ClassCastException here.
        if (t instanceof List) {
            return new SynchronizedUnmodifiableList((List) t, this);
        } else {
            return new SynchronizedUnmodifiableSet((Set) t, this);
        }
    }

    @Override
    public ColConf<T> setNameSpace(String nameSpace) {
        super.setNameSpace(nameSpace);
        return this;
    }

    //复制后与原对象共用同一份数据
    @Override
    public Object clone() throws CloneNotSupportedException {
        ColConf cf = (ColConf) super.clone();
        cf.t = t;
        return cf;
    }

    @Override
    protected void invalidateExtraInfo() {
        // A non-empty default is kept in t, so after invalidation the holder still exposes its
        // default until the next read.
        if (nameSpace != null && !hasDefaultValue) {
            t.clear();
        }
    }
}
