/*
 * Wraps an XmlEntityDao with the same sync-time batching as the Entity and ClassHelper wrappers.
 * While SyncUtils reports a sync, saves go into the SyncManager map under BATCH_KEY, reads prefer
 * pending records, and find merges pending records with stored ones. Unlike those wrappers,
 * onSubmit writes the pending records one by one through the wrapped DAO's saveOrUpdate rather
 * than through a JDBC handler. The constructor registers with the transactor, and clean
 * unregisters.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.XmlEntityDao;
import com.fr.config.entity.XmlEntity;
import com.fr.config.utils.SyncUtils;
import com.fr.store.CleanCapable;
import com.fr.transaction.SyncManager;
import com.fr.transaction.TransactorFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BatchSubmitXmlEntityDao implements XmlEntityDao, BatchSubmitListener, CleanCapable {

    private XmlEntityDao xmlEntityDao;

    public BatchSubmitXmlEntityDao(XmlEntityDao dao) {
        this.xmlEntityDao = dao;
        TransactorFactory.getTransactor().add(this);
    }

    @Override
    public boolean saveOrUpdate(XmlEntity entity) {
        if (SyncUtils.getStatus()) {
            Map<String, XmlEntity> map = (Map<String, XmlEntity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Last save per id wins. It returns true without touching storage.
            map.put(entity.getId(), entity);
            return true;
        }
        return xmlEntityDao.saveOrUpdate(entity);
    }

    @Override
    public XmlEntity select(String key) {
        if (SyncUtils.getStatus()) {
            Map<String, XmlEntity> map = (Map<String, XmlEntity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            XmlEntity xmlEntity = map.get(key);
            if (xmlEntity != null) {
                return xmlEntity;
            }
        }
        return xmlEntityDao.select(key);
    }


    @Override
    public List<XmlEntity> find(String prefix) {
        List<XmlEntity> list = new LinkedList<XmlEntity>();
        // Stays null outside a sync, which makes the merge loop below keep every stored row.
        Map<String, XmlEntity> map = null;
        if (SyncUtils.getStatus()) {
            map = (Map<String, XmlEntity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            for (Map.Entry<String, XmlEntity> entry : map.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    list.add(entry.getValue());
                }
            }
        }
        for (XmlEntity stored : xmlEntityDao.find(prefix)) {
            if (map == null || !map.containsKey(stored.getId())) {
                list.add(stored);
            }
        }
        return list;
    }

    @Override
    public boolean delete(String key) {
        if (SyncUtils.getStatus()) {
            Map<String, XmlEntity> map = (Map<String, XmlEntity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Removes only the exact pending key, then deletes the stored row at once through the
            // wrapped DAO.
            map.remove(key);
        }
        return xmlEntityDao.delete(key);
    }


    @Override
    public boolean deletePrefix(String prefix) {
        if (SyncUtils.getStatus()) {
            Map<String, XmlEntity> map = (Map<String, XmlEntity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Prefix match on ids. For example, "cfg." removes "cfg.a" but not "cfgx".
            map.keySet().removeIf(id -> id.startsWith(prefix));
        }
        return xmlEntityDao.deletePrefix(prefix);
    }

    @Override
    public void onSubmit() {
        final Map<String, XmlEntity> pool = (Map<String, XmlEntity>) SyncManager.getResource(BATCH_KEY);
        assert pool != null;

        // Each pending record goes separately to the wrapped DAO in the map's iteration order. An
        // exception stops the loop and propagates.
        for (XmlEntity xmlEntity : pool.values()) {
            xmlEntityDao.saveOrUpdate(xmlEntity);
        }
    }

    @Override
    public void clean() {
        // Unregisters from the transactor. DaoContext calls this when it replaces this DAO.
        TransactorFactory.getTransactor().remove(this);
    }
}
