/*
 * Storage contract for Entity records keyed by id, with prefix find and delete. BATCH_KEY names
 * the SyncManager batch map.
 */
package com.fr.config.dao;

import com.fr.config.entity.Entity;

import java.util.List;

public interface EntityDao {
    String KEY = "EntityDao";
    String BATCH_KEY = "Entity_Batch";

    boolean saveOrUpdate(Entity entity);
    Entity select(String key);
    List<Entity> find(String prefix);
    boolean delete(String key);
    boolean deletePrefix(String prefix);
}
