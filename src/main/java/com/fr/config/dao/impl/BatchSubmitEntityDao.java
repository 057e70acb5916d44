/*
 * Wraps an EntityDao with sync-time batching. While SyncUtils reports a sync, saves go into a
 * SyncManager map under BATCH_KEY, reads prefer pending records, and find merges pending records
 * with stored ones. Deletes clear matching pending records and also reach the wrapped DAO at once.
 * Every save also asks ResidentCacheInterestKeys whether the id is watched and queues an ADD
 * resident-cache event if so. The constructor registers the wrapper with the transactor, clean
 * removes it, and onSubmit passes the pending map to a handler picked by JDBC driver name.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.EntityDao;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.entity.Entity;
import com.fr.config.holder.ResidentCacheEvent;
import com.fr.config.holder.ResidentCacheEventType;
import com.fr.config.submit.EntityHandlers;
import com.fr.config.utils.ResidentCacheInterestKeys;
import com.fr.config.utils.SyncUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.session.DBSession;
import com.fr.store.CleanCapable;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.third.org.hibernate.jdbc.AbstractWork;
import com.fr.transaction.SyncManager;
import com.fr.transaction.TransactorFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BatchSubmitEntityDao implements EntityDao, BatchSubmitListener, CleanCapable {

    private EntityDao entityDao;

    public BatchSubmitEntityDao(EntityDao dao) {
        this.entityDao = dao;
        TransactorFactory.getTransactor().add(this);
    }

    @Override
    public boolean saveOrUpdate(Entity entity) {
        // truncateMessage returns null for ids that are not of interest. Other ids get an event
        // typed ADD, queued before the write, so the event is queued even when the write only
        // lands in the batch map.
        ResidentCacheEvent message = ResidentCacheInterestKeys.truncateMessage(entity.getId());
        if (message != null) {
            // 关注的属性发布常驻缓存的新增事件
            message.setType(ResidentCacheEventType.ADD);
            ResidentCacheInterestKeys.addPutEvent(message);
        }
        if (SyncUtils.getStatus()) {
            Map<String, Entity> map = (Map<String, Entity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Last save per id wins. It returns true without touching storage until onSubmit.
            map.put(entity.getId(), entity);
            return true;
        }
        return entityDao.saveOrUpdate(entity);
    }

    @Override
    public Entity select(String key) {
        if (SyncUtils.getStatus()) {
            Map<String, Entity> map = (Map<String, Entity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            Entity entity = map.get(key);
            if (entity != null) {
                // A pending entity shadows the stored one. A miss, or no sync, falls through to
                // the wrapped DAO.
                return entity;
            }
        }
        return entityDao.select(key);
    }


    @Override
    public List<Entity> find(String prefix) {
        List<Entity> list = new LinkedList<Entity>();
        if (SyncUtils.getStatus()) {
            Map<String, Entity> map = (Map<String, Entity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            for (Map.Entry<String, Entity> entry : map.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    list.add(entry.getValue());
                }
            }
        }
        // The map is looked up again so that stored rows already pending are skipped. Outside a
        // sync, pending is null and every stored row is kept. Example: pending {a.1} and stored
        // {a.1, a.2} give the pending a.1, then the stored a.2.
        Map<String, Entity> pending = SyncUtils.getStatus() ? (Map<String, Entity>) SyncManager.getResource(BATCH_KEY) : null;
        for (Entity stored : entityDao.find(prefix)) {
            if (pending == null || !pending.containsKey(stored.getId())) {
                list.add(stored);
            }
        }
        return list;
    }

    @Override
    public boolean delete(String key) {
        if (SyncUtils.getStatus()) {
            Map<String, Entity> map = (Map<String, Entity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Only the exact key leaves the pending map. The wrapped DAO deletes the stored row at
            // once, not at submit.
            map.remove(key);
        }
        return entityDao.delete(key);
    }


    @Override
    public boolean deletePrefix(String prefix) {
        if (SyncUtils.getStatus()) {
            Map<String, Entity> map = (Map<String, Entity>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Removes pending ids that start with prefix. For example, "cfg." removes "cfg.a" but
            // not "cfgx". Stored rows go immediately through the wrapped DAO.
            map.keySet().removeIf(id -> id.startsWith(prefix));
        }
        return entityDao.deletePrefix(prefix);
    }

    @Override
    public void onSubmit() {
        // Read once, outside the callback. The handler receives this map's values() view.
        final Map<String, Entity> pool = (Map<String, Entity>) SyncManager.getResource(BATCH_KEY);

        assert pool != null;

        HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resource) {
                DBSession session = (DBSession) resource.getResource();
                try {
                    session.doWork(new AbstractWork() {
                        @Override
                        public void execute(Connection connection) throws SQLException {
                            String dbProductName = null;
                            DatabaseMetaData metaData = connection.getMetaData();
                            if (metaData != null){
                                // The driver name, or null without metadata, selects the handler
                                // from EntityHandlers.
                                dbProductName = metaData.getDriverName();
                            }
                            EntityHandlers.getHandler(dbProductName).process(connection, pool.values());
                        }
                    });
                } catch (Exception ex) {
                    // A failure is logged and rethrown unchecked, and it leaves doQuery after the
                    // connection has been closed.
                    FineLoggerFactory.getLogger().error("cannot execute save", ex);
                    throw new RuntimeException(ex);
                }
                return true;
            }
        });
    }

    @Override
    public void clean() {
        // DaoContext calls this on a replaced DAO, which removes the wrapper from the transactor.
        TransactorFactory.getTransactor().remove(this);
    }
}
