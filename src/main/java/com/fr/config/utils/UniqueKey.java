/*
 * A cache-data object identified by a random id and a namespace. Setting the namespace while the
 * current thread is in sync mode records the object with SyncUtils, so a later SyncUtils.reset
 * clears that namespace. copy builds a bound instance of the same class and rebinds every
 * Conf-valued field to the namespace's data. clone gives an unbound copy with a fresh id.
 */
package com.fr.config.utils;

import com.fr.config.holder.Conf;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;

public class UniqueKey extends CacheData implements FCloneable, Serializable {

    private static final long serialVersionUID = -5601071892216123828L;
    private String id = RandomUtils.randomId(8);

    private String nameSpace;

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
        // In sync mode each call appends this object again, so repeated calls record it more than
        // once.
        if (SyncUtils.getStatus()) {
            SyncUtils.addBusinessObject(this);
        }
    }


    /**
     * Without a namespace the object itself is returned. Otherwise the class must have a public
     * no-argument constructor. The copy reuses this object's data and class info when present, or
     * loads both for the namespace. Every field from the class up to Object that holds a Conf then
     * gets the namespace, identifier, data and class info, and get is called once.
     */
    public Object copy() {
        if (nameSpace == null) {
            return this;
        }
        Class clazz = getClass();
        UniqueKey newInstance;
        try {
            newInstance = (UniqueKey) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(clazz + " have no default constructor");
        } catch (IllegalAccessException e) {
            throw new RuntimeException(clazz + " have no public default constructor");
        }
        newInstance.setNameSpace(nameSpace);
        newInstance.setId(id);
        DataMap data = null;
        Map classInfo = null;
        if (getData() != null) {
            data = getData();
            classInfo = getClassInfo();
        } else {
            data = ConfigReadUtils.getData(nameSpace);
            classInfo = ConfigReadUtils.getClassInfo(nameSpace);
            newInstance.setData(data);
            newInstance.setClassInfo(classInfo);
        }
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(newInstance);
                } catch (IllegalAccessException e1) {
                    continue;
                }
                if (value instanceof Conf) {
                    ((Conf) value).setNameSpace(newInstance.getNameSpace());
                    Configs.setIdentifier(((Conf<?>) value), field);
                    ((Conf) value).setData(data);
                    ((Conf) value).setClassInfo(classInfo);
                    // 做一个初始化工作，防止未初始化
                    ((Conf) value).get();
                }
            }
        }
        return newInstance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object o = super.clone();
        UniqueKey uniqueKey = (UniqueKey) o;
        uniqueKey.setId(RandomUtils.randomId(8));
        // setNameSpace(null) still records the clone with SyncUtils when the thread is in sync
        // mode; after this the clone stays unbound until a namespace is set again.
        uniqueKey.setNameSpace(null);
        uniqueKey.setData(null);
        uniqueKey.setClassInfo(null);
        return uniqueKey;
    }

    public void reset() {
        this.nameSpace = null;
    }

}
