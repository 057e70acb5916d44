/*
 * Holds one custom object. With no namespace, set and get only touch the field t. With a
 * namespace, writes go through ConfigWriteUtils, and reads come from cached data when getData() is
 * non-null. Otherwise they go through ConfigReadUtils, which uses the ambiguous-class variant for
 * interface types and the explicit-class variant otherwise. When nothing is read, the holder falls
 * back to the default given at construction. clone copies the held object through UniqueKey.clone
 * rather than sharing it.
 */
package com.fr.config.holder.impl;

import com.fr.common.annotations.Open;
import com.fr.config.holder.AbstractHolder;
import com.fr.config.utils.ConfigReadCacheUtils;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.Configs;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.UniqueKey;

/**
 * 用于存自定义的对象，未读取到值时使用默认值
 */
@Open
public class ObjConf<T> extends AbstractHolder<T> {

    /**
     * This is kept apart from t because t is overwritten by every read and write, while the
     * fallback must stay the original default.
     */
    private T defaultValue = null;

    public ObjConf(String property, T t, Class classType) {
        super(property, t, classType);
        this.defaultValue = t;
    }

    public ObjConf(T t, Class classType) {
        this(null, t, classType);
    }

    @Override
    protected void doSet(T newT) {
        if (nameSpace != null) {
            if (isInterfaceType) {
                // For an interface type the declared classType is not used to write, so the
                // ambiguous writer is called.
                ConfigWriteUtils.writeAmbiguousClassObject(nameSpace, property, newT);
            } else {
                ConfigWriteUtils.writeExplicitClassObject(nameSpace, property, newT, classType);
            }
        } else {
            t = newT;
        }
    }

    @Override
    protected T doGet() {
        if (nameSpace != null) {
            Object o = null;
            if (getData() != null) {
                o = ConfigReadCacheUtils.readObjectFromCache(nameSpace, property, getData(), getClassInfo(), classType, getIgnoreClasses());
            } else if (isInterfaceType) {
                o = ConfigReadUtils.readAmbiguousClassObject(nameSpace, property, getIgnoreClasses());
            } else {
                o = ConfigReadUtils.readExplicitClassObject(nameSpace, property, classType, getIgnoreClasses());
            }
            // The fallback runs only when nothing was read. A null default sets t to null. A
            // UniqueKey default is cloned and bound to the concatenated nameSpace and property
            // prefix, so each read gets its own copy. Any other default leaves t with its current
            // value.
            if (o != null) {
                t = (T)o;
            } else if (defaultValue == null) {
                t = null;
            } else if (defaultValue instanceof UniqueKey) {
                try {
                    UniqueKey newData = (UniqueKey) ((UniqueKey) defaultValue).clone();
                    newData.setNameSpace(PrefixHandler.concatPrefix(nameSpace, property));
                    Configs.checkField(newData.getClass(), newData, PrefixHandler.concatPrefix(nameSpace, property));
                    t = (T)newData;
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return t;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        ObjConf cf = (ObjConf) super.clone();
        //需要将数据也copy一份
        if (t != null) {
            // A null t stays as super.clone left it. A non-null t must be a UniqueKey, or
            // CloneNotSupportedException is thrown.
            if (!(t instanceof UniqueKey)) {
                throw new CloneNotSupportedException(t.getClass().getName() + " should implements UniqueKey");
            } else {
                cf.t = ((UniqueKey) t).clone();
            }
        }
        return cf;
    }

}
