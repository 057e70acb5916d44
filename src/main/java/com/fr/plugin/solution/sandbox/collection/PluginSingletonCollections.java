/*
 * Hands out one shared ClassLoaderSandboxMap per value class, creating it on first request under a
 * global lock, so concurrent callers for the same class get the same instance.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.third.javax.annotation.Nonnull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class PluginSingletonCollections {

    private static Map<Class, ClassLoaderSandboxMap> store = new ConcurrentHashMap<>();

    private final static ReentrantLock LOCK = new ReentrantLock();

    @Nonnull
    public static <V> Map<ClassLoader, V> getOrDefaultMap(Class<V> clazz) {
        try {
            LOCK.lock();
            // The raw map is returned as Map<ClassLoader, V> without any check against clazz.
            ClassLoaderSandboxMap map = store.get(clazz);
            if (map == null){
                map = new ClassLoaderSandboxMap<V>();
                store.put(clazz, map);
            }
            return map;
        } finally {
            LOCK.unlock();
        }
    }

}
