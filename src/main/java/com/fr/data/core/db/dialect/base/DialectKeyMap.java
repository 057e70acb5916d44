/*
 * Maps dialect keys to their registered executors. When a key has no executor registered, the key
 * itself is cast to the executor type, so its own execute serves as the default, as
 * DialectVoidEmptyParameterKey allows by implementing VoidExecutor.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.stable.script.PropertiesMap;

/**
 * DialectKey 到 Executor 的 Map, 未注册时以 Key 本身作为 Executor
 */
public class DialectKeyMap {

    private PropertiesMap<Executor> propertiesMap = new PropertiesMap<>();

    public <E extends DialectParameter, T extends Executor> T getExecutor(DialectKey<E, T> key) {
        Executor executor = propertiesMap.get(key);
        if (executor == null) {
            executor = (Executor) key;
        }
        return (T) executor;
    }

    public <E extends DialectParameter, T extends Executor> void putExecutor(DialectKey<E, T> key, T t) {
        propertiesMap.put(key, t);
    }
}
