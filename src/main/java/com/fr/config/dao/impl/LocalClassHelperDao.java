/*
 * Keeps ClassHelper objects in memory in a ConcurrentHashMap keyed by id, with no database behind
 * it. Every write calls ConfigContext.resetAllConfig after changing the map, and prefix operations
 * match keys with String.startsWith.
 */
package com.fr.config.dao.impl;

import com.fr.config.ConfigContext;
import com.fr.config.dao.ClassHelperDao;
import com.fr.config.entity.ClassHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalClassHelperDao implements ClassHelperDao {

    /**
     * ConcurrentHashMap rejects null keys, so a null id or key passed to select, saveOrUpdate or
     * delete throws NullPointerException. The map holds the objects passed in, not copies.
     */
    private Map<String, ClassHelper> data = new ConcurrentHashMap<String, ClassHelper>();

    @Override
    public ClassHelper select(String key) {
        return data.get(key);
    }

    @Override
    public boolean saveOrUpdate(ClassHelper object) {
        data.put(object.getId(), object);
        ConfigContext.resetAllConfig();
        return true;
    }

    @Override
    public boolean deletePrefix(String prefix) {
        List<String> removeKeys = new LinkedList<String>();
        // Matching keys are collected first and removed in a second pass. resetAllConfig runs even
        // when nothing matched.
        for (String key : data.keySet()) {
            if (key.startsWith(prefix)) {
                removeKeys.add(key);
            }
        }
        for (String removeKey : removeKeys) {
            data.remove(removeKey);
        }
        ConfigContext.resetAllConfig();
        return true;
    }

    @Override
    public boolean delete(String key) {
        data.remove(key);
        ConfigContext.resetAllConfig();
        return true;
    }

    @Override
    public List<ClassHelper> find(String prefix) {
        List<ClassHelper> list = new LinkedList<ClassHelper>();
        // Results follow the map's iteration order, which ConcurrentHashMap does not define.
        for (Map.Entry<String, ClassHelper> entry : data.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }
}
