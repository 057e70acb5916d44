package com.fr.store;

import com.fr.serialization.Serializer;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 状态服务
 * One named table of the state store: values under keys, optionally with aliases, a time to live
 * and a lock per key. A timeout is given in milliseconds, as both stores count it.
 */
public interface StateHubService {

    <T> void put(String key, T value, Serializer<T> serializer) throws Exception;

    <T> T get(String key, Serializer<T> serializer) throws Exception;

    void put(String key, Object object) throws Exception;

    <T> void put(String key, T value, Serializer<T> serializer, int timeoutSeconds) throws Exception;

    void put(String key, Object object, int timeoutSeconds) throws Exception;

    void delete(String key) throws Exception;

    void deleteAlias(String alias) throws Exception;

    <T> T get(String key) throws Exception;

    <T, U> void put(String key, T object, Converter<U> converter) throws Exception;

    <T> void put(String key, T object, String... alias) throws Exception;

    <T, U> void put(String key, T object, Converter<U> converter, long timeoutSeconds) throws Exception;

    List<Object> getAlias(String alias) throws Exception;

    /**
     * 键不存在时设置，用作锁
     */
    boolean setIfNotExist(String key, Object o);

    /**
     * Counterpart of setIfNotExist; it returns true when a lock was deleted.
     */
    boolean deleteLock(String key);

    Set<String> keysOfSameAlias(String alias) throws Exception;

    Set<String> aliasesOfKey(String key) throws Exception;

    void clearAll();

    Map<String, Object> getAllEntries();

    Set<String> getAllKeys();

    ServiceMonitor getMonitor();

    /**
     * StateHubManager.reset() calls this again on every service when the shared store changes, so
     * an implementation must accept a replacement store.
     */
    void setStorage(Store store);

    /**
     * The name is the table name. StateHubManager sets it once, before the store and lock are
     * applied.
     */
    void setServiceName(String serviceName);

    void setLock(Lock lock);
}
