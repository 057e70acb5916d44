/*
 * Holds a collection of custom objects, each stored under its UniqueKey id. addInternal and
 * removeInternal write or delete one element keyed by nameSpace, property and that id.
 * doSetInternal writes the whole collection. Namespaced reads clear t and refill it from cached
 * data or the store. If ordered is set, they sort t by the ids kept in the companion orderList, a
 * String ColConf. They then return a synchronized unmodifiable view. The orderList must share this
 * holder's namespace, which setNameSpace keeps in step.
 */
package com.fr.config.holder.impl;

import com.fr.common.annotations.Open;
import com.fr.config.holder.AbstractCollectionHolder;
import com.fr.config.holder.CompatibleProcessor;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.ConfigReadCacheUtils;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.Configs;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.SynchronizedUnmodifiableList;
import com.fr.config.utils.SynchronizedUnmodifiableSet;
import com.fr.config.utils.UniqueKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 用于存自定义对象的集合
 */
@Open
public class ObjectColConf<T extends Collection> extends AbstractCollectionHolder<Collection> {

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) super.get();
    }



    public ObjectColConf(String property, Collection t, Class classType) {
        super(property, t, classType);
    }

    public ObjectColConf(Collection t, Class classType) {
        super(null, t, classType);
    }

    /**
     * Order is only tracked for non-Set collections, and a Set throws IllegalArgumentException.
     * The order list starts empty, so it has no default and its values come only from the store.
     */
    public ObjectColConf(Collection t, Class classType, boolean ordered) {
        this(t, classType);
        if (ordered) {
            if (t instanceof Set) {
                throw new IllegalArgumentException("can not guarantee the access order of set");
            }
            this.ordered = true;
            //将列表的key保存为String
            orderList = Holders.collection(new ArrayList(), String.class);
        }
    }

    @Override
    protected void doSetInternal(Collection newT) {
        if (isInterfaceType) {
            ConfigWriteUtils.writeAmbiguousCollectionClassObject(nameSpace, property, newT);
        } else {
            ConfigWriteUtils.writeExplicitCollectionClassObject(nameSpace, property, newT, classType);
        }
    }

    @Override
    protected Collection doGet() {
        if (nameSpace != null) {
            // Clearing before the read drops elements that were removed from the store. Sorting
            // then uses orderList.get(), which rereads the stored key order, and missingKeys is
            // passed to Configs.sortCollection along with it.
            t.clear();
            if (getData() != null) {
                ConfigReadCacheUtils.readCollectionFromCache(nameSpace, property, getData(), getClassInfo(),
                        classType, t, getIgnoreClasses());
            } else if (isInterfaceType) {
                ConfigReadUtils.readAmbiguousCollectionClassObject(nameSpace, property, t, getIgnoreClasses());
            } else {
                ConfigReadUtils.readExplicitCollectionClassObject(nameSpace, property, t, classType, getIgnoreClasses());
            }
            //根据排序列表对数组进行排序
            if (ordered) {
                Configs.sortCollection(orderList.get(), t, missingKeys);
            }
            return getCache();
        } else {
            return t;
        }
    }

    //返回一个同步不可修改的集合
    protected Collection doGetCache() {
        if (t instanceof List) {
            return new SynchronizedUnmodifiableList((List) t, this);
        } else {
            return new SynchronizedUnmodifiableSet((Set) t, this);
        }
    }

    @Override
    protected void addInternal(Object o) {
        if (isInterfaceType) {
            // Every element must implement UniqueKey, or the cast throws ClassCastException. Its
            // id becomes the key under the nameSpace and property prefix.
            ConfigWriteUtils.writeAmbiguousClassObject(PrefixHandler.concatPrefix(nameSpace, property), ((UniqueKey) o).getId(), o);
        } else {
            ConfigWriteUtils.writeExplicitClassObject(PrefixHandler.concatPrefix(nameSpace, property), ((UniqueKey) o).getId(), o, classType);
        }
    }

    public void removeInternal(Object o) {
        // This deletes the stored entities under the prefix that ends with the element's id.
        ConfigWriteUtils.removeEnityWithDot(PrefixHandler.concatPrefix(nameSpace, property, ((UniqueKey) o).getId()));
    }

    @Override
    public ObjectColConf<T> register(CompatibleProcessor processor) {
        super.register(processor);
        return this;
    }

    @Override
    public ObjectColConf<T> setNameSpace(String nameSpace) {
        super.setNameSpace(nameSpace);
        // The order list only exists when ordered is true, so the namespace is passed to it only
        // in that case.
        if (ordered) {
            orderList.setNameSpace(nameSpace);
        }
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ObjectColConf cf = (ObjectColConf) super.clone();
        //需要将数据也copy一份
        if (t != null) {
            // Configs.newInstance builds a new collection of the same runtime class, and each
            // element is cloned into it, so the copy shares no elements with the original. Null
            // elements are dropped. Any element that is not a UniqueKey aborts the clone with
            // CloneNotSupportedException.
            Collection col = (Collection) Configs.newInstance(t.getClass());
            for (Object aData : t) {
                if (aData == null) {
                    continue;
                }
                if (aData instanceof UniqueKey) {
                    col.add(((UniqueKey) aData).clone());
                } else {
                    throw new CloneNotSupportedException(aData.getClass().getName() + " should implement UniqueKey");
                }
            }
            cf.t = col;
        }
        return cf;
    }

}
