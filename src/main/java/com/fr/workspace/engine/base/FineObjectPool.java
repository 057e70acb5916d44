/*
 * Process-wide registry mapping service classes to implementations in three maps: local, server
 * and default. add files an object by its WorkRPCType, with Simple going into both the local and
 * server maps. FineWorkspace reads the local map, while remove and reset affect only the local and
 * server maps, leaving default entries in place.
 */
package com.fr.workspace.engine.base;

import com.fr.workspace.pool.WorkRPCType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的对象池，单例实现
 */
public class FineObjectPool {
    private static final FineObjectPool INSTANCE = new FineObjectPool();
    private final Map<Class, Object> localPool = new ConcurrentHashMap<Class, Object>();
    private final Map<Class, Object> serverPool = new ConcurrentHashMap<Class, Object>();
    private final Map<Class, Object> defaultPool = new ConcurrentHashMap<Class, Object>();

    public static FineObjectPool getInstance() {
        return INSTANCE;
    }

    private FineObjectPool() {}

    /**
     * 增加一个对象
     * @param clazz
     * @param type
     * @param obj
     * @param defaultObj
     */
    public void add(Class<?> clazz, WorkRPCType type, Object obj, Object defaultObj) {
        // ConcurrentHashMap rejects null keys and values, so null inputs are dropped silently
        // instead of throwing; a null defaultObj alone only skips the default map.
        if (clazz == null || type == null ||obj == null) {
            return;
        }
        if (defaultObj != null) {
            this.defaultPool.put(clazz, defaultObj);
        }
        // Re-adding a class replaces the previous object in each map its type selects.
        this.add(clazz, type, obj);
    }

    public void add(Class<?> clazz, WorkRPCType type, Object obj) {
        if (clazz == null || type == null ||obj == null) {
            return;
        }
        switch (type) {
            case Simple:
                localPool.put(clazz, obj);
                serverPool.put(clazz, obj);
                break;
            case Local:
                localPool.put(clazz, obj);
                break;
            case Server:
                serverPool.put(clazz, obj);
                break;
            // Any other type value registers nothing.
            default:
                break;
        }
    }

    /**
     * Returns the live map, not a copy, so callers see and can change the pool contents.
     */
    public Map<Class, Object> getLocalPool() {
        return localPool;
    }

    public Map<Class, Object> getServerPool() {
        return serverPool;
    }

    public Map<Class, Object> getDefaultPool() {
        return defaultPool;
    }

    /**
     * 删除一个对象
     * @param clazz
     */
    public void remove(Class<?> clazz) {
        if (clazz == null) {
            return;
        }
        localPool.remove(clazz);
        serverPool.remove(clazz);
    }

    public void reset() {
        localPool.clear();
        serverPool.clear();
    }
}
