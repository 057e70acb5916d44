/*
 * Storage contract for ClassHelper records keyed by id, with prefix find and delete. BATCH_KEY
 * names the SyncManager batch map.
 */
package com.fr.config.dao;

import com.fr.config.entity.ClassHelper;

import java.util.List;

public interface ClassHelperDao {
    String KEY = "ClassHelperDao";
    String BATCH_KEY = "ClassHelper_Batch";

    ClassHelper select(String key);
    boolean saveOrUpdate(ClassHelper entity);
    boolean deletePrefix(String prefix);
    boolean delete(String key);
    List<ClassHelper> find(String prefix);
}
