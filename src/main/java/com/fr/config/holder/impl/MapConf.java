/*
 * Holds a map of simple keys and values. With no namespace, the holder works directly on its field
 * t. With a namespace, each entry is stored under a prefix built from nameSpace and property, with
 * the key converted to a string by the ValueWriter for keyType. doGet rebuilds the whole of t from
 * cache or store and returns an unmodifiable view. get(key) and containsKey look up one stored
 * entry instead, but only when SyncUtils.getStatus() is true, and otherwise they use the full map.
 * putInternal, removeInternal and clear write straight to the store, and rename is unsupported.
 */
package com.fr.config.holder.impl;

import com.fr.common.annotations.Open;
import com.fr.config.entity.Entity;
import com.fr.config.holder.AbstractMapHolder;
import com.fr.config.holder.CompatibleProcessor;
import com.fr.config.utils.ConfigReadCacheUtils;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.SyncUtils;
import com.fr.config.utils.ValueReader;
import com.fr.config.utils.ValueWriter;

import java.util.Collections;
import java.util.Map;

/**
 * 用于存简单类型的Map
 */
@Open
public class MapConf<T extends Map> extends AbstractMapHolder<Map> {

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) super.get();
    }


    /**
     * A null map throws IllegalArgumentException. The value class is stored in classType, which
     * the converters and writers use together with keyType.
     */
    public MapConf(String property, Map t, Class keyClass, Class valueClass) {
        super(property, t, keyClass, valueClass);
        if (t == null) {
            throw new IllegalArgumentException("objMap cannot be null");
        }
        this.classType = valueClass;
    }

    public MapConf(Map t, Class keyClass, Class valueClass) {
        this(null, t, keyClass, valueClass);
    }

    @Override
    protected void doSetInternal(Map newT) {
        ConfigWriteUtils.writePrimitiveMap(nameSpace, property, newT, keyType, classType);
    }

    @Override
    protected Map doGet() {
        if (nameSpace != null) {
            //先清空旧数据
            t.clear();
            if (getData() != null) {
                ConfigReadCacheUtils.readSimpleMapFromCache(nameSpace, property, getData(), keyType, classType, t);
                return Collections.unmodifiableMap(t);
            } else {
                ConfigReadUtils.readPrimitiveMap(nameSpace, property, t, keyType, classType);
                return Collections.unmodifiableMap(t);
            }
        } else {
            // Without a namespace the live, modifiable map is returned, not a read-only view.
            return t;
        }
    }

    @Override
    protected void putInternal(Object key, Object value) {
        // The key and value are each turned into strings by the writer for their declared type.
        // The entity is then saved with the key string under the nameSpace and property prefix, so
        // doGet(key) must use the same key writer to find it.
        ValueWriter keyValueOperator = ValueWriter.get(keyType);
        ValueWriter valueOperator = ValueWriter.get(classType);
        String keyString = keyValueOperator.writeObject(key);
        String valueString = valueOperator.writeObject(value);
        ConfigWriteUtils.saveEntity(PrefixHandler.concatPrefix(nameSpace, property), keyString, valueString);
    }

    @Override
    public Object get(Object key) {
        // If the namespace is null or the sync status is off, the lookup goes through get(), which
        // rebuilds the full map. Otherwise it fetches the single stored entity.
        if (nameSpace == null || !SyncUtils.getStatus()) {
            return get().get(key);
        } else {
            return doGet(key);
        }
    }

    //返回一个不可修改的Map
    protected Map doGetCache() {
        return Collections.unmodifiableMap(t);
    }

    @Override
    protected void removeInternal(Object key) {
        ValueWriter keyValueOperator = ValueWriter.get(keyType);
        String keyString = keyValueOperator.writeObject(key);
        // The key string is appended to the prefix, so only that one entry is removed.
        ConfigWriteUtils.removeExplicit(PrefixHandler.concatPrefix(nameSpace, property, keyString));
    }

    @Override
    protected void renameInternal(Object oldK, Object newK) {
        throw new UnsupportedOperationException("Not support yet");
    }

    //将nameSpace下所有的东西清空
    @Override
    public void clear() {
        if (nameSpace != null) {
            // With a namespace, every stored entity under the nameSpace and property prefix is
            // removed. The local t is left unchanged until the next doGet clears and rereads it.
            ConfigWriteUtils.removeEnityWithDot(PrefixHandler.concatPrefix(nameSpace, property));
        } else {
            t.clear();
        }
    }

    @Override
    public boolean containsKey(Object key) {
        if (nameSpace == null || !SyncUtils.getStatus()) {
            return get().containsKey(key);
        } else {
            return doContainsKey(key);
        }
    }

    @Override
    public MapConf<T> register(CompatibleProcessor processor) {
        super.register(processor);
        return this;
    }

    @Override
    public MapConf<T> setNameSpace(String nameSpace) {
        super.setNameSpace(nameSpace);
        return this;
    }

    //复制后与原对象共用同一份数据
    @Override
    public Object clone() throws CloneNotSupportedException {
        MapConf cf = (MapConf) super.clone();
        cf.t = t;
        return cf;
    }

    @Override
    protected Object doGet(Object key) {
        //将key值转换为代理中存储的形式
        ValueWriter keyValueOperator = ValueWriter.get(keyType);
        String keyString = keyValueOperator.writeObject(key);
        //取数据
        Entity entity = ConfigReadUtils.getEntity(PrefixHandler.concatPrefix(nameSpace, property), keyString);
        // A missing entity and an unconvertible value are told apart only by the null return here.
        // The stored string is then converted back with the ValueReader for classType.
        if (entity == null) {
            return null;
        } else {
            String valueString = entity.getValue();
            ValueReader valueOperator = ValueReader.get(classType);
            return valueOperator.covert(valueString);
        }
    }

    @Override
    protected boolean doContainsKey(Object key) {
        //将key值转换为代理中存储的形式
        ValueWriter keyValueOperator = ValueWriter.get(keyType);
        String keyString = keyValueOperator.writeObject(key);
        //取数据
        return ConfigReadUtils.getEntity(PrefixHandler.concatPrefix(nameSpace, property), keyString) != null;
    }

}
