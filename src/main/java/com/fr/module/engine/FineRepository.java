/*
 * Stores one singleton per class and, per stable key, a list of values that grows with each
 * addMutable call. Both maps are concurrent and each list is synchronized, while findMutable hands
 * out separate copies. executeMutable passes the current copy for a key to CommonStableKeyRegistry
 * with an executor.
 */
package com.fr.module.engine;

import com.fr.module.ModuleStableRepository;
import com.fr.module.StableKey;
import com.fr.module.listener.CommonStableKeyRegistry;
import com.fr.module.listener.StableKeyExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存储存
 */
public class FineRepository implements ModuleStableRepository {
    private final Map<Class<?>, Object> singletonMap = new ConcurrentHashMap<>();
    private final Map<StableKey, List<Object>> mutableMap = new ConcurrentHashMap<>();

    @Override
    public <T> void setSingleton(Class<T> singletonClass, T singleton) {
        if (singletonClass == null) {
            return;
        }
        // ConcurrentHashMap rejects null values, so a null singleton throws NullPointerException
        // instead of removing the entry; a null class is ignored.
        singletonMap.put(singletonClass, singleton);
    }

    @Override
    public <T> T getSingleton(Class<T> singletonClass) {
        // No null guard here, unlike removeSingleton: a null class reaches ConcurrentHashMap.get
        // and throws NullPointerException.
        return (T) singletonMap.get(singletonClass);
    }

    /**
     * 查找
     *
     * @param singletonClass 类型
     * @param <T>            泛型
     * @return 泛型单例类
     */
    @Override
    public <T> T findSingleton(Class<T> singletonClass) {
        return (T) singletonMap.get(singletonClass);
    }

    /**
     * 移除单例
     *
     * @param singletonClass 类型
     * @param <T>            泛型
     * @return 结果
     */
    @Override
    public <T> T removeSingleton(Class<T> singletonClass) {
        if (singletonClass == null) {
            return null;
        }
        return (T) singletonMap.remove(singletonClass);
    }

    @Override
    public <T> void addMutable(StableKey<T> k, T... mutable) {
        if (k == null || mutable == null) {
            return;
        }
        // The list is created atomically per key and is synchronized for concurrent adds and reads.
        List l = mutableMap.computeIfAbsent(k, key -> Collections.synchronizedList(new LinkedList<>()));
        // Values are appended in argument order after any existing ones; duplicates are kept.
        l.addAll(Arrays.asList(mutable));
    }

    @Override
    public <T> List<T> findMutableBackwards(StableKey<T> k) {
        // Returns the same forward-ordered copy as findMutable.
        return findMutable(k);
    }

    @Override
    public <T> List<T> findMutable(StableKey<T> k) {
        // A null key gives null while an unknown key gives an empty immutable list, so callers
        // must handle both.
        if (k == null) {
            return null;
        }
        List l = mutableMap.get(k);
        if (l == null) {
            return Collections.emptyList();
        }
        // A new list on each call, so changes by the caller never reach the stored list.
        return new LinkedList<T>(l);
    }

    @Override
    public <T> void executeMutable(StableKey<T> k, StableKeyExecutor<T> executor) {
        CommonStableKeyRegistry.register(k, findMutable(k), executor);
    }

    @Override
    public void clearMutable(StableKey k) {
        if (k == null) {
            return;
        }
        // Drops every value under the key; a later addMutable starts a new list.
        mutableMap.remove(k);
    }
}
