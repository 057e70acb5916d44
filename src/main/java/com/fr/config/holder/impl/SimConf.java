/*
 * Holds one simple value such as a String or a number. The choice between typed and untyped
 * storage is fixed at construction by whether the initial value is null. With no namespace, set
 * and get work on the field t. With a namespace, writes go through ConfigWriteUtils, and reads
 * refresh t from cached data or storage, falling back to the current t when nothing is stored.
 */
package com.fr.config.holder.impl;

import com.fr.common.annotations.Open;
import com.fr.config.holder.Conf;
import com.fr.config.utils.ConfigReadCacheUtils;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.SyncUtils;
import com.fr.transaction.SyncManager;

import java.util.Map;
import java.util.Objects;

/**
 * basic type
 *
 * @param <T> java.lang.String, java.lang.Short, java.lang.Integer, java.lang.Long, java.lang.Double, java.lang.Float ...
 */
@Open
public class SimConf<T> extends Conf<T> {

    /**
     * Taken from the initial value, or learned by doSet from the first non-null value written
     * while type is still null.
     */
    private Class type;

    private boolean typeAware;


    public SimConf(T t) {
        this(null, t);
    }

    /**
     * A null default leaves typeAware false, so every write uses the unaware writer even after
     * type is learned.
     */
    public SimConf(String nameSpace, T t) {
        super(nameSpace, t);
        if (t == null) {
            this.typeAware = false;
        } else {
            this.typeAware = true;
            this.type = t.getClass();
        }
    }


    @Override
    protected void doSet(T t) {
        if (nameSpace != null) {
            if (type == null && t != null) {
                type = t.getClass();
            }
            if (this.getKey() != null && SyncUtils.getStatus()) {
                // The comparison uses get(), which reads storage, so only a real change is
                // recorded under this key in the "check_key" sync resource map.
                if (!Objects.equals(t, get())) {
                    Map checkData = (Map) SyncManager.getResource("check_key");
                    assert checkData != null;
                    checkData.put(getKey(), t);
                }
            }
            if (typeAware) {
                ConfigWriteUtils.writePrimitive(this.nameSpace, this.property, t);
            } else {
                ConfigWriteUtils.writeUnawarePrimitive(this.nameSpace, this.property, t);
            }
        } else {
            this.t = t;
        }
    }

    @Override
    protected T doGet() {
        T val;
        if (this.nameSpace != null) {
            if (this.getData() != null) {
                val = (T) ConfigReadCacheUtils.readPrimitiveValueFromCache(nameSpace, property, getData(), getClassInfo(), type);
                // A null result keeps the previous t, so a missing stored value yields the default
                // or the last value read.
                if (val == null) {
                    return this.t;
                }
                this.t = val;
            } else {
                // The untyped reader is used only while no type is known; once doSet records a
                // type, reads switch to the typed reader, even though writes stay unaware.
                if (!typeAware && type == null){
                    val = (T) ConfigReadUtils.readUnawarePrimitiveValue(this.nameSpace, this.property);
                }else {
                    val = (T) ConfigReadUtils.readPrimitiveValue(this.nameSpace, this.property, type);
                }
                if (val == null) {
                    return this.t;
                }
                this.t = val;
            }
        }
        return this.t;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SimConf newObj = (SimConf) super.clone();
        newObj.t = t;
        return newObj;
    }
}
