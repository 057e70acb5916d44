/*
 * Storage contract for XmlEntity records keyed by id, with prefix find and delete. BATCH_KEY names
 * the SyncManager batch map.
 */
package com.fr.config.dao;

import com.fr.config.entity.XmlEntity;

import java.util.List;

public interface XmlEntityDao {
    String KEY = "XmlEntityDao";
    String BATCH_KEY = "XmlEntity_Batch";

    boolean saveOrUpdate(XmlEntity entity);
    XmlEntity select(String key);
    List<XmlEntity> find(String prefix);
    boolean delete(String key);
    boolean deletePrefix(String prefix);
}
