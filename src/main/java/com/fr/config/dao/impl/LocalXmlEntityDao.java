/*
 * Keeps XmlEntity objects in memory in a ConcurrentHashMap keyed by id. Writes change the map and
 * then call ConfigContext.resetAllConfig, and prefix reads and deletes select keys with
 * String.startsWith.
 */
package com.fr.config.dao.impl;

import com.fr.config.ConfigContext;
import com.fr.config.dao.XmlEntityDao;
import com.fr.config.entity.XmlEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalXmlEntityDao implements XmlEntityDao {

    /**
     * A null id or key makes ConcurrentHashMap throw NullPointerException. Values are the caller's
     * own instances, so later changes to them show up in select.
     */
    private Map<String, XmlEntity> data = new ConcurrentHashMap<String, XmlEntity>();

    @Override
    public boolean saveOrUpdate(XmlEntity object) {
        data.put(object.getId(), object);
        // resetAllConfig follows every write, so it always runs after the map already holds the
        // new value.
        ConfigContext.resetAllConfig();
        return true;
    }

    @Override
    public XmlEntity select(String key) {
        return data.get(key);
    }

    @Override
    public List<XmlEntity> find(String prefix) {
        List<XmlEntity> list = new LinkedList<XmlEntity>();
        // Returns a fresh list in the map's unspecified iteration order, and a null prefix throws
        // NullPointerException from startsWith.
        for (Map.Entry<String, XmlEntity> entry : data.entrySet()) {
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
        // Removal happens in a separate loop over the collected keys: with prefix "a." and keys
        // "a.x" and "b.x", only "a.x" is removed.
        for (Map.Entry<String, XmlEntity> entry : data.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                removeKeys.add(entry.getKey());
            }
        }
        for (String removeKey : removeKeys) {
            data.remove(removeKey);
        }
        ConfigContext.resetAllConfig();
        return true;
    }
}
