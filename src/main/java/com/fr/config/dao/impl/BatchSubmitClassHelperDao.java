/*
 * Wraps a ClassHelperDao so that, while SyncUtils reports a sync, saves go into a map fetched from
 * SyncManager under BATCH_KEY instead of storage. Reads check that map first and fall back to the
 * wrapped DAO, and find merges both, preferring pending records. Deletes drop matching pending
 * records and also reach the wrapped DAO at once. The constructor registers the wrapper with the
 * transactor, and clean removes it. onSubmit hands the whole pending map to a handler chosen by
 * JDBC driver name.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.ClassHelperDao;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.entity.ClassHelper;
import com.fr.config.submit.ClassHelperHandlers;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatchSubmitClassHelperDao implements ClassHelperDao, BatchSubmitListener, CleanCapable {

    private ClassHelperDao classHelperDao;

    public BatchSubmitClassHelperDao(ClassHelperDao dao) {
        this.classHelperDao = dao;
        TransactorFactory.getTransactor().add(this);
    }

    @Override
    public ClassHelper select(String key) {
        if (SyncUtils.getStatus()) {
            Map<String, ClassHelper> map = (Map<String, ClassHelper>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            ClassHelper classHelper = map.get(key);
            // A pending record shadows the stored one. A miss, or no active sync, falls through to
            // the wrapped DAO.
            if (classHelper != null) {
                return classHelper;
            }
        }
        return classHelperDao.select(key);
    }

    @Override
    public boolean saveOrUpdate(ClassHelper entity) {
        if (SyncUtils.getStatus()) {
            Map<String, ClassHelper> map = (Map<String, ClassHelper>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // The map is keyed by id, so saving one id twice in a sync keeps only the last entity.
            // Nothing reaches storage until onSubmit.
            map.put(entity.getId(), entity);
            return true;
        }
        return classHelperDao.saveOrUpdate(entity);
    }

    @Override
    public boolean deletePrefix(String prefix) {
        if (SyncUtils.getStatus()) {
            Map<String, ClassHelper> map = (Map<String, ClassHelper>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            // Pending ids starting with prefix are removed. For example, prefix "a." drops "a.x"
            // and "a.y" but keeps "ab". Stored rows are deleted immediately either way.
            map.keySet().removeIf(id -> id.startsWith(prefix));
        }
        return classHelperDao.deletePrefix(prefix);
    }

    @Override
    public boolean delete(String key) {
        if (SyncUtils.getStatus()) {
            Map<String, ClassHelper> map = (Map<String, ClassHelper>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            map.remove(key);
        }
        return classHelperDao.delete(key);
    }

    @Override
    public List<ClassHelper> find(String prefix) {
        List<ClassHelper> list = new LinkedList<ClassHelper>();
        // Holds ids already taken from the pending map. Stored rows with these ids are skipped, so
        // each id appears once, as its pending version.
        Set<String> pendingIds = new HashSet<String>();
        if (SyncUtils.getStatus()) {
            Map<String, ClassHelper> map = (Map<String, ClassHelper>) SyncManager.getResource(BATCH_KEY);
            assert map != null;
            for (Map.Entry<String, ClassHelper> entry : map.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    list.add(entry.getValue());
                    pendingIds.add(entry.getKey());
                }
            }
        }
        for (ClassHelper stored : classHelperDao.find(prefix)) {
            if (!pendingIds.contains(stored.getId())) {
                list.add(stored);
            }
        }
        return list;
    }

    @Override
    public void onSubmit() {
        // Read once, outside the callback. The handler receives this map's values() view.
        final Map<String, ClassHelper> pool = (Map<String, ClassHelper>) SyncManager.getResource(BATCH_KEY);
        assert pool != null;
        HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resource) {
                DBSession session = (DBSession) resource.getResource();
                try {
                    session.doWork(new AbstractWork() {
                        @Override
                        public void execute(Connection connection) throws SQLException {
                            DatabaseMetaData metaData = connection.getMetaData();
                            String dbProductName = null;
                            if (metaData != null){
                                // The driver name, or null when no metadata is available, selects
                                // the handler from ClassHelperHandlers.
                                dbProductName = metaData.getDriverName();
                            }
                            ClassHelperHandlers.getHandler(dbProductName).process(connection, pool.values());
                        }
                    });
                } catch (Exception ex) {
                    // Any failure in the work is logged and rethrown unchecked. It leaves doQuery
                    // after the connection is closed.
                    FineLoggerFactory.getLogger().error("cannot execute save", ex);
                    throw new RuntimeException(ex);
                }
                return true;
            }
        });
    }

    @Override
    public void clean() {
        // DaoContext calls this when the DAO is replaced, so the transactor no longer holds a
        // retired wrapper.
        TransactorFactory.getTransactor().remove(this);
    }
}
