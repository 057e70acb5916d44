/*
 * Stores XmlEntity rows through Hibernate with the same callback pattern as the sibling DAOs. Each
 * method passes an AccessActionCallback to HibernateTemplate.getInstance().doQuery and works on
 * the DBSession taken from the resource holder. Reads and both deletes log failures and rethrow
 * them as RuntimeException. The deletes first consult DeleteHelper.needDelete under the name
 * "XmlEntityDao", and prefix operations use a LIKE pattern built from the prefix plus '%'.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.DeleteHelper;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.dao.XmlEntityDao;
import com.fr.config.entity.XmlEntity;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.session.DBSession;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.third.org.hibernate.Query;

import java.util.List;

/**
 * Hibernate-backed store for XmlEntity rows. Unlike the other Hibernate DAOs, save
 * swallows errors instead of rethrowing them.
 */
public class HibernateXmlEnityDao implements XmlEntityDao {

    @Override
    public boolean saveOrUpdate(final XmlEntity entity) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    // The return value of merge is ignored; only whether it throws decides the
                    // outcome.
                    session.merge(entity);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("save failed", e);
                    // Returning false from inside the callback is what makes saveOrUpdate yield
                    // false to its caller once the error has been logged.
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public XmlEntity select(final String uniqueKey) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<XmlEntity>() {
            @Override
            public XmlEntity doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                XmlEntity result = null;
                try {
                    // Looks up by primary id. session.clear below runs only when this call does
                    // not throw.
                    result = session.findOneById(XmlEntity.class, uniqueKey);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("cannot execute query", e);
                    // A failed lookup is rethrown so it cannot be taken for a missing id.
                    throw new RuntimeException(e);
                }
                session.clear();
                return result;
            }
        });
    }

    @Override
    public List<XmlEntity> find(final String prefix) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<List<XmlEntity>>() {
            @Override
            public List<XmlEntity> doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                List<XmlEntity> result = null;
                try {
                    Query q = session.createHibernateQuery("from XmlEntity entity where entity.id like :id");
                    // Prefix "x." becomes "x.%", which matches "x.1" and "x.2.3". A null prefix
                    // becomes "null%".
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
        // The last flag is false for an exact key. A false answer from needDelete makes the method
        // return true without opening a session.
        if (!DeleteHelper.needDelete("XmlEntityDao", uniqueKey, false)) {
            return true;
        }
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    Query q = session.createHibernateQuery("delete from XmlEntity entity where entity.id= :id");
                    q.setString("id", uniqueKey);
                    // The row count is discarded, so a missing key still yields true.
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
        // The last flag is true here because the argument is a prefix, not a full key.
        if (!DeleteHelper.needDelete("XmlEntityDao", prefix, true)) {
            return true;
        }
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    Query q = session.createHibernateQuery("delete from XmlEntity entity where entity.id like :id");
                    q.setString("id", prefix + "%");
                    // Removes every row whose id starts with the prefix; for example, "x." removes
                    // "x.1" and "x.2.3".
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
