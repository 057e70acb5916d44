/*
 * Stores Entity rows in a database through Hibernate, using the same callback pattern as the other
 * DAOs here. Each method hands an AccessActionCallback to HibernateTemplate.getInstance().doQuery,
 * casts the resource to DBSession, and logs and wraps any failure in a RuntimeException. Both
 * deletes are gated by DeleteHelper.needDelete under the name "EntityDao". Before touching the
 * database, they turn the key or prefix into a ResidentCacheEvent through
 * ResidentCacheInterestKeys.truncateMessage and, if one comes back, queue it as a REMOVE event.
 * Reads clear the session only after a successful query.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.DeleteHelper;
import com.fr.config.dao.EntityDao;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.entity.Entity;
import com.fr.config.holder.ResidentCacheEvent;
import com.fr.config.holder.ResidentCacheEventType;
import com.fr.config.utils.ResidentCacheInterestKeys;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.session.DBSession;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.third.org.hibernate.Query;

import java.util.List;

public class HibernateEntityDao implements EntityDao {

    @Override
    public boolean saveOrUpdate(final Entity object) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    // Any return value of merge is ignored. Callers therefore see either true or
                    // an exception, never false.
                    session.merge(object);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("save or update failed", e);
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
    }

    @Override
    public Entity select(final String uniqueKey) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Entity>() {
            @Override
            public Entity doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                Entity result = null;
                try {
                    // A failed lookup is rethrown, so a null result can only come from a lookup
                    // that ran without error.
                    result = session.findOneById(Entity.class, uniqueKey);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("query failed", e);
                    throw new RuntimeException(e);
                }
                session.clear();
                return result;
            }
        });
    }

    @Override
    public List<Entity> find(final String prefix) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<List<Entity>>() {
            @Override
            public List<Entity> doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                List<Entity> result = null;
                try {
                    Query q = session.createHibernateQuery("from Entity entity where entity.id like :id");
                    // Appending '%' turns the prefix into a LIKE pattern: prefix "cfg." matches
                    // "cfg.a" and "cfg.b.c". A null prefix becomes "null%".
                    q.setString("id", prefix + "%");
                    result = q.list();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("query failed", e);
                    throw new RuntimeException(e);
                }
                session.clear();
                return result;
            }
        });
    }

    @Override
    public boolean delete(final String uniqueKey) {
        if (!DeleteHelper.needDelete("EntityDao", uniqueKey, false)) {
            return true;
        }
        // truncateMessage may return null, in which case no cache event is queued but the database
        // delete still runs.
        ResidentCacheEvent event = ResidentCacheInterestKeys.truncateMessage(uniqueKey);
        if (event != null) {
            event.setType(ResidentCacheEventType.REMOVE);
            // The event is queued before the query runs, so it stays queued even if the delete
            // below throws.
            ResidentCacheInterestKeys.addRemoveEvent(event);
        }
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    Query q = session.createHibernateQuery("delete from Entity entity where entity.id = :id");
                    q.setString("id", uniqueKey);
                    // The affected row count is discarded, so a key with no row still returns
                    // true.
                    q.executeUpdate();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("delete failed", e);
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
    }

    @Override
    public boolean deletePrefix(final String prefix) {
        if (!DeleteHelper.needDelete("EntityDao", prefix, true)) {
            return true;
        }
        // This is the same cache-event step as in delete, built from the prefix instead of a
        // single key.
        ResidentCacheEvent event = ResidentCacheInterestKeys.truncateMessage(prefix);
        if (event != null) {
            event.setType(ResidentCacheEventType.REMOVE);
            ResidentCacheInterestKeys.addRemoveEvent(event);
        }
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    Query q = session.createHibernateQuery("delete from Entity entity where entity.id like :id");
                    q.setString("id", prefix + "%");
                    // Removes every row whose id starts with the prefix, and the count is
                    // discarded.
                    q.executeUpdate();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("delete failed", e);
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
    }
}
