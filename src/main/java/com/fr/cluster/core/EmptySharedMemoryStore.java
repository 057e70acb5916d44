/*
 * Shared memory store for running without a cluster, shared through one eager instance: start,
 * stop, put and delete do nothing, and lookups report that no key or value exists and that this
 * node owns none.
 */
package com.fr.cluster.core;

import java.util.Set;

/**
 * 非集群状态默认实现.
 */
public class EmptySharedMemoryStore implements SharedMemoryStore {

    private static final EmptySharedMemoryStore INSTANCE = new EmptySharedMemoryStore();

    public static EmptySharedMemoryStore getInstance() {
        return INSTANCE;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public Object get(String key) {
        return null;
    }

    /**
     * The value is dropped, so after put("a", 1), get("a") is null and containsKey("a"),
     * containsValue(1) and isSelf("a") are all false.
     */
    @Override
    public void put(String key, Object value) {

    }

    @Override
    public void delete(String key) {

    }

    @Override
    public boolean containsKey(String key) {
        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        return false;
    }

    @Override
    public boolean isSelf(String key) {
        return false;
    }

    @Override
    public Set<String> getAllKeys() {
        return null;
    }

    @Override
    public Set<String> getSelfKeys() {
        return null;
    }
}
