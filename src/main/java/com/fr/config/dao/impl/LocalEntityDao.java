/*
 * Holds Entity objects in an in-memory ConcurrentHashMap keyed by id. Each save or delete updates
 * the map and then calls ConfigContext.resetAllConfig, while reads only look at the map. Prefix
 * matching uses String.startsWith on the keys.
 */
package com.fr.config.dao.impl;

import com.fr.config.ConfigContext;
import com.fr.config.dao.EntityDao;
import com.fr.config.entity.Entity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalEntityDao implements EntityDao {

    /**
     * Null ids or keys throw NullPointerException, because ConcurrentHashMap refuses null keys.
     * Stored objects are the same instances the callers passed in.
     */
    private Map<String, Entity> data = new ConcurrentHashMap<String, Entity>();

    @Override
    public boolean saveOrUpdate(Entity object) {
        data.put(object.getId(), object);
        // The map is already updated by the time resetAllConfig is called.
        ConfigContext.resetAllConfig();
        // This returns true because the put succeeded.
        return true;
    }

    @Override
    public Entity select(String key) {
        return data.get(key);
    }

    @Override
    public List<Entity> find(String prefix) {
        List<Entity> list = new LinkedList<Entity>();
        // The list is newly built on each call, and its order is whatever order the map iterates
        // in.
        for (Map.Entry<String, Entity> entry : data.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    @Override
    public boolean delete(String key) {
        data.remove(key);
        ConfigContext.resetAllConfig();
        return true;
    }

    @Override
    public boolean deletePrefix(String prefix) {
        List<String> removeKeys = new LinkedList<String>();
        // With keys "a.x", "a.y" and "b.x" and prefix "a.", the first two are collected and
        // removed, leaving "b.x".
        for (Map.Entry<String, Entity> entry : data.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                removeKeys.add(entry.getKey());
            }
        }
        for (String removeKey : removeKeys) {
            data.remove(removeKey);
        }
        // This is called after every prefix delete, including one that removed nothing.
        ConfigContext.resetAllConfig();
        return true;
    }
}
