/*
 * Exposes one service's state operations by delegating to a pluggable Store and Lock, passing the
 * service name as the table name on every call. setServiceName, setStorage and setLock must be
 * called before use, because the operations dereference these fields. Replacing a store or lock
 * first calls clean on the old one when it is CleanCapable. The monitor counts states through the
 * store only when the store also implements StorageStatistics.
 */
package com.fr.store.impl;

import com.fr.serialization.Serializer;
import com.fr.store.CleanCapable;
import com.fr.store.Converter;
import com.fr.store.Lock;
import com.fr.store.ServiceMonitor;
import com.fr.store.StateHubService;
import com.fr.store.StorageStatistics;
import com.fr.store.Store;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandardStateHubService implements StateHubService {
    private Store storage = null;
    private StorageStatistics statistics = null;
    private Lock lock = null;
    private String serviceName;

    public StandardStateHubService() {
    }

    @Override
    public <T> void put(String key, T value, Serializer<T> serializer) throws Exception {

        storage.save(serviceName, key, value, serializer);
    }

    @Override
    public <T> T get(String key, Serializer<T> serializer) throws Exception {

        return (T) storage.get(serviceName, key, serializer);
    }

    @Override
    public void put(String key, Object object) throws Exception {

        storage.save(serviceName, key, object);
    }

    /**
     * The int timeout is widened to long and passed unchanged as the store's expire argument.
     */
    @Override
    public <T> void put(String key, T value, Serializer<T> serializer, int timeoutSeconds) throws Exception {

        storage.save(serviceName, key, value, serializer, timeoutSeconds);

    }

    @Override
    public void put(String key, Object object, int timeoutSeconds) throws Exception {

        storage.save(serviceName, key, object, timeoutSeconds);
    }

    @Override
    public void delete(String key) throws Exception {

        storage.delete(serviceName, key);
    }

    @Override
    public void deleteAlias(String alias) throws Exception {

        storage.deleteAlias(serviceName, alias);
    }

    @Override
    public <T> T get(String key) throws Exception {

        return (T) storage.get(serviceName, key);
    }

    @Override
    public <T, U> void put(String key, T object, Converter<U> converter) throws Exception {

        storage.save(serviceName, key, object, converter);
    }

    /**
     * Wraps the fixed alias array in a converter that returns it for any value, so the store's
     * converter path builds the alias links.
     */
    @Override
    public <T> void put(String key, T object, final String[] alias) throws Exception {
        storage.save(serviceName, key, object, new Converter() {
            @Override
            public String[] createAlias(Object pojo) {
                return alias;
            }
        });
    }

    @Override
    public <T, U> void put(String key, T object, Converter<U> converter, long timeoutSeconds) throws Exception {

        storage.save(serviceName, key, object, converter, timeoutSeconds);
    }

    @Override
    public List<Object> getAlias(String alias) throws Exception {

        return storage.getAlias(serviceName, alias);
    }

    /**
     * Lock calls go to the separate Lock object, not the store, with the service name passed as
     * the table name.
     */
    @Override
    public boolean setIfNotExist(String key, Object o) {

        return lock.setIfNotExist(serviceName, key, o);
    }

    @Override
    public boolean deleteLock(String key) {

        return lock.deleteLock(serviceName, key);
    }

    @Override
    public Set<String> keysOfSameAlias(String alias) throws Exception {

        return storage.groupOfSameAlias(serviceName, alias);
    }

    @Override
    public Set<String> aliasesOfKey(String key) throws Exception {

        return storage.aliasesOfKey(serviceName, key);
    }

    @Override
    public void clearAll() {

        // Clears only this service's table in the store.
        storage.clear(serviceName);
    }

    @Override
    public Map<String, Object> getAllEntries() {

        return storage.getAllTableEntries(serviceName);
    }

    @Override
    public Set<String> getAllKeys() {

        return storage.getAllTableKeys(serviceName);
    }

    @Override
    public ServiceMonitor getMonitor() {
        // The monitor reads the statistics field on each call, so it follows later setStorage
        // calls and returns 0 while no StorageStatistics has been set.
        return new ServiceMonitor() {
            @Override
            public long getStateCount() {
                if (statistics == null) {
                    return 0L;
                }
                return statistics.getCount(serviceName);
            }
        };
    }

    @Override
    public void setStorage(Store store) {
        // Null is rejected before any cleanup, so a failed call leaves the current store usable.
        if (store == null) {
            throw new RuntimeException("storage must be not null");
        }
        // 这里防止刷新新store的时候statistics没有刷新上可能导致垃圾线程的产生
        if (storage != null && storage instanceof CleanCapable) {
            ((CleanCapable) storage).clean();
        }

        // When the old store is also the old statistics, this calls clean on the same object a
        // second time.
        if (statistics != null && statistics instanceof CleanCapable) {
            ((CleanCapable) statistics).clean();
        }

        this.storage = store;
        // If the new store does not implement StorageStatistics, statistics keeps pointing at the
        // old, already cleaned object, and the monitor counts from it.
        if (storage instanceof StorageStatistics) {
            this.statistics = (StorageStatistics) storage;
        }
    }

    @Override
    public void setServiceName(String serviceName) {
        // Changing the name later sends every call to another table; data saved under the old name
        // stays in the store.
        this.serviceName = serviceName;
    }

    @Override
    public void setLock(Lock lock) {
        // Null is rejected before the old lock is cleaned, so a failed call leaves the current
        // lock in place.
        if (lock == null) {
            throw new RuntimeException("lock must be not null");
        }
        // 替换lock前清理旧lock，防止垃圾线程的产生
        if (this.lock != null && this.lock instanceof CleanCapable) {
            ((CleanCapable) this.lock).clean();
        }

        this.lock = lock;
    }
}
