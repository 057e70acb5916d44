/*
 * FineExpirableItem that keeps no data. set, del and prolong have no effect, get returns null and
 * contain returns false. Each listing method returns a new empty list on every call, so callers
 * never see stored keys or values.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineExpirableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StandaloneExpirableItem<V> implements FineExpirableItem<V>, StandaloneObject {
    @Override
    public V get(String key) {
        return null;
    }

    @Override
    public void set(String key, V value) {

    }

    @Override
    public void set(String key, V value, long ttl, TimeUnit ttlTimeUnit) {

    }

    @Override
    public void del(String key) {

    }

    @Override
    public boolean contain(String key) {
        return false;
    }

    @Override
    public void prolong(String key, long ttl, TimeUnit ttlTimeUnit) {

    }

    @Override
    public List<String> getAllItemKeys() {
        return new ArrayList<>();
    }

    @Override
    public List<V> getAllItemValues() {
        return new ArrayList<>();
    }
}
