/*
 * Holds a map-valued configuration property whose values implement UniqueKey. Without a namespace
 * it works purely on the in-memory map t. Once a namespace is set, each whole-map read clears t
 * and refills it from cached data or from ConfigReadUtils, while per-key get, put, remove, rename
 * and containsKey go straight to storage under the prefix built from namespace and property. Keys
 * are turned into strings by a KeyWriter built from keyType. When the holder is resident,
 * setNameSpace registers a listener that patches t on add and remove events, and an ordered holder
 * moves its order list along with its namespace.
 */
package com.fr.config.holder.impl;

import com.fr.common.annotations.Open;
import com.fr.config.holder.AbstractMapHolder;
import com.fr.config.holder.CompatibleProcessor;
import com.fr.config.holder.Conf;
import com.fr.config.holder.ResidentCacheEvent;
import com.fr.config.holder.ResidentCacheEventType;
import com.fr.config.holder.ResidentCacheListener;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.ConfigReadCacheUtils;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.Configs;
import com.fr.config.utils.KeyReader;
import com.fr.config.utils.KeyWriter;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.ResidentCacheInterestKeys;
import com.fr.config.utils.ResidentCacheUtils;
import com.fr.config.utils.SynchronizedUnmodifiableMap;
import com.fr.config.utils.UniqueKey;
import com.fr.config.utils.ValueReader;
import com.fr.config.utils.ValueWriter;

import java.util.Collections;
import java.util.Map;

@Open
public class ObjectMapConf<T extends Map> extends AbstractMapHolder<Map> {

    /**
     * The raw Map from super.get() is cast to T unchecked, so a stored map of another type only
     * fails where the caller uses it as T.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) super.get();
    }



    /**
     * Defaults to an unordered map; the constructors without a namespace pass null, so the holder
     * stays in memory until setNameSpace is called.
     */
    public ObjectMapConf(String namespace, Map t, Class classType, Class keyType) {
        this(namespace, t, classType, keyType, false);
    }

    public ObjectMapConf(String namespace, Map t, Class classType, Class keyType, boolean ordered) {
        super(namespace, t, classType, keyType, ordered);
    }

    public ObjectMapConf(Map t, Class classType, Class keyType, boolean ordered) {
        this(null, t, classType, keyType, ordered);
    }

    public ObjectMapConf(Map t, Class classType, Class keyType) {
        this(null, t, classType, keyType);
    }


    /**
     * When isInterfaceType is set, the ambiguous writer is used and no classType is passed;
     * otherwise the explicit writer also receives classType.
     */
    @Override
    protected void doSetInternal(Map value) {
        if (this.isInterfaceType) {
            ConfigWriteUtils.writeAmbiguousMapClassObject(this.nameSpace, this.property, value, this.keyType);
        } else {
            ConfigWriteUtils.writeExplicitMapClassObject(this.nameSpace, this.property, value, this.classType, this.keyType);
        }

    }


    /**
     * Whole-map read: t is reused as the buffer, filled from cached data when getData() is
     * non-null, and otherwise from a direct ambiguous or explicit read chosen by isInterfaceType.
     */
    @Override
    protected Map doGet() {
        if (this.nameSpace != null) {
            // Clearing first ensures that entries deleted from storage do not survive in t from an
            // earlier read.
            t.clear();
            // If neither the keyType field nor getKeyType() gives a key type, stored keys cannot
            // be converted, so the now-empty map is returned.
            if (keyType == null && getKeyType() == null) {
                return t;
            }
            if (this.getData() != null) {
                ConfigReadCacheUtils.readMapFromCache(nameSpace, property, getData(), getClassInfo(), keyType, classType, t, getIgnoreClasses());
            } else if (this.isInterfaceType) {
                ConfigReadUtils.readAmbiguousMapClassObject(this.nameSpace, this.property, t, this.keyType, getIgnoreClasses());
            } else {
                ConfigReadUtils.readExplicitMapClassObject(this.nameSpace, this.property, t, this.classType, this.keyType, getIgnoreClasses());
            }
            // The refilled map is reordered against the stored order list, and missingKeys is
            // handed to Configs.sortMap along with it.
            if (this.ordered) {
                Configs.sortMap(orderList.get(), t, missingKeys);
            }
            return new SynchronizedUnmodifiableMap<>(t, this);
        }
        // Without a namespace the caller gets t itself, which is not wrapped and so can still be
        // modified.
        return t;
    }

    /**
     * Returns a read-only view of t as it stands, without reloading anything from storage.
     */
    protected Map doGetCache() {
        return Collections.unmodifiableMap(t);
    }

    @Override
    protected void putInternal(Object key, Object value) {
        // The value is checked first, so a non-UniqueKey value is rejected before the key is even
        // converted.
        if (!(value instanceof UniqueKey)) {
            throw new IllegalArgumentException("put object should be a subtype of UniqueKey");
        }
        String k = KeyWriter.create(ValueWriter.get(this.keyType)).writeObject(key);
        // The key string must contain no dot; for example, a key written as "a.b" is rejected, and
        // nothing is written.
        if (k.contains(".")) {
            throw new IllegalArgumentException("map key cannot contains .");
        }
        if (this.isInterfaceType) {
            // Each entry is stored under the namespace.property prefix, with the key string as its
            // own property name.
            ConfigWriteUtils.writeAmbiguousClassObject(PrefixHandler.concatPrefix(this.nameSpace, this.property), k, value);
        } else {
            ConfigWriteUtils.writeExplicitClassObject(PrefixHandler.concatPrefix(this.nameSpace, this.property), k, value, this.classType);
        }
    }

    @Override
    protected void removeInternal(Object key) {
        String k = KeyWriter.create(ValueWriter.get(this.keyType)).writeObject(key);
        // Unlike put and rename, this path does no dot check on the key string before building the
        // full namespace, property and key path.
        ConfigWriteUtils.removeEnityWithDot(PrefixHandler.concatPrefix(this.nameSpace, this.property, k));
    }

    @Override
    protected void renameInternal(Object oldKey, Object newKey) {
        ValueWriter valueWriter = KeyWriter.create(ValueWriter.get(this.keyType));
        String oldKeyStr = valueWriter.writeObject(oldKey);
        String newKeyStr = valueWriter.writeObject(newKey);
        // Both key strings are checked before changeMapKey runs, so a rejected key leaves storage
        // unchanged.
        if (oldKeyStr.contains(".")) {
            throw new IllegalArgumentException("map key cannot contains .");
        }
        if (newKeyStr.contains(".")) {
            throw new IllegalArgumentException("map key cannot contains .");
        }
        ConfigWriteUtils.changeMapKey(PrefixHandler.concatPrefix(this.nameSpace, this.property), oldKeyStr, newKeyStr);
    }



    @Override
    public Object doGet(Object key) {
        // Without any key type, no key can be converted, so every lookup yields null.
        if (this.keyType == null && this.getKeyType() == null) {
            return null;
        }
        String k = KeyWriter.create(ValueWriter.get(this.keyType)).writeObject(key);
        if (this.isInterfaceType) {
            return ConfigReadUtils.readAmbiguousClassObject(PrefixHandler.concatPrefix(this.nameSpace, this.property), k, getIgnoreClasses());
        } else {
            return ConfigReadUtils.readExplicitClassObject(PrefixHandler.concatPrefix(this.nameSpace, this.property), k, this.classType, getIgnoreClasses());
        }
    }

    @Override
    public boolean doContainsKey(Object key) {
        if (this.keyType == null && this.getKeyType() == null) {
            return false;
        }
        ValueWriter converter = KeyWriter.create(ValueWriter.get(this.keyType));
        String k = converter.writeObject(key);
        // The key string passes through concatPrefixWithDotEnd before the existence check under
        // the namespace.property prefix.
        return ConfigReadUtils.containsKey(PrefixHandler.concatPrefix(this.nameSpace, this.property), PrefixHandler.concatPrefixWithDotEnd(k));
    }

    /**
     * Overridden only to narrow the return type, so calls can be chained.
     */
    @Override
    public ObjectMapConf<T> setResident(boolean resident) {
        super.setResident(resident);
        return this;
    }

    @Override
    public ObjectMapConf<T> setNameSpace(String namespace) {
        super.setNameSpace(namespace);
        // The listener is registered only if resident was already set, so setResident(true) must
        // come before setNameSpace; each such call also adds another listener and interest key.
        if (namespace != null && this.isResident()) {
            ResidentCacheInterestKeys.addKey(PrefixHandler.concatPrefix(this.getNameSpace(), this.getProperty()));
            ResidentCacheUtils.registerListener(new ResidentCacheListener() {
                @Override
                public boolean interestIn(String key) {
                    // Only events whose key equals namespace.property with a trailing dot reach
                    // this listener.
                    return key.equals(PrefixHandler.concatPrefixWithDotEnd(getNameSpace(), getProperty()));
                }

                @Override
                public void on(ResidentCacheEvent event) {
                    if (event.getKey() == null) {
                        return;
                    }
                    ValueReader reader = KeyReader.create(ValueReader.get(keyType));
                    // On ADD, a single-object holder for classType is pointed at
                    // namespace.property with the event key as its property; its value is read and
                    // put into t under the converted key, but only if that value is non-null.
                    if (event.getType() == ResidentCacheEventType.ADD) {
                        Conf conf = Holders.obj(null, classType);
                        conf.setProperty(event.getKey());
                        conf.setNameSpace(PrefixHandler.concatPrefix(getNameSpace(), getProperty()));
                        Object newValue = conf.get();
                        if (newValue != null) {
                            t.put(reader.covert(event.getKey()), newValue);
                        }
                    }
                    if (event.getType() == ResidentCacheEventType.REMOVE) {
                        // A REMOVE event with key "*" empties the whole map; any other key removes
                        // just that converted key.
                        if (event.getKey().equals("*")) {
                            t.clear();
                        } else {
                            t.remove(reader.covert(event.getKey()));
                        }
                    }
                }
            });
        }
        // The order list follows the holder's namespace, even when the new namespace is null.
        if (this.ordered) {
            orderList.setNameSpace(namespace);
        }
        return this;
    }

    @Override
    public ObjectMapConf<T> register(CompatibleProcessor processor) {
        super.register(processor);
        return this;
    }


    /**
     * Deep copy: a new map of t's class is created, each non-null value is cloned, and keys are
     * shared; null values are dropped from the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ObjectMapConf newObj = (ObjectMapConf) super.clone();
        if (t != null) {
            Map t0 = (Map) Configs.newInstance(t.getClass());
            for (Object key : t.entrySet()) {
                Object v = ((Map.Entry<?, ?>) key).getValue();
                if (v == null) {
                    continue;
                }
                // A value that is not a UniqueKey aborts the whole clone with
                // CloneNotSupportedException.
                if (!(((Map.Entry<?, ?>) key).getValue() instanceof UniqueKey)) {
                    throw new CloneNotSupportedException(v.getClass().getName() + " should implement " + "UniqueKey");
                }
                UniqueKey newKey = (UniqueKey) ((UniqueKey) v).clone();
                t0.put(((Map.Entry<?, ?>) key).getKey(), newKey);
            }
            newObj.t = t0;
        }
        return newObj;
    }
}
