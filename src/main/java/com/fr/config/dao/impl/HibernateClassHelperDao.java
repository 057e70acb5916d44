/*
 * Persists ClassHelper records in a database through Hibernate, keyed by a string id. Every method
 * passes an anonymous AccessActionCallback to HibernateTemplate.getInstance().doQuery, and that
 * callback casts the holder's resource to DBSession and runs one lookup, merge or HQL statement on
 * it. Failures inside a callback are logged and rethrown wrapped in RuntimeException, so the
 * boolean methods return true or throw and never return false. Prefix operations match ids with
 * LIKE against the prefix plus '%', and both deletes first ask DeleteHelper.needDelete, under the
 * name "ClassHelperDao", whether to go ahead.
 */
package com.fr.config.dao.impl;

import com.fr.config.dao.ClassHelperDao;
import com.fr.config.dao.DeleteHelper;
import com.fr.config.dao.HibernateTemplate;
import com.fr.config.entity.ClassHelper;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.session.DBSession;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.third.org.hibernate.Query;

import java.util.List;

public class HibernateClassHelperDao implements ClassHelperDao {

    @Override
    public ClassHelper select(final String key) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<ClassHelper>() {
            @Override
            public ClassHelper doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                ClassHelper result = null;
                try {
                    // Looks up by primary id. The rethrow below skips session.clear, so the
                    // session is cleared only after a lookup that succeeded.
                    result = session.findOneById(ClassHelper.class, key);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("cannot execute query", e);
                    throw new RuntimeException(e);
                }
                session.clear();
                return result;
            }
        });
    }

    @Override
    public boolean saveOrUpdate(final ClassHelper object) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    // The return value of merge is ignored, and the callback reports true whenever
                    // merge does not throw.
                    session.merge(object);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("cannot execute save", e);
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
    }

    @Override
    public boolean deletePrefix(final String prefix) {
        // The last flag is true here for a prefix and false in delete for an exact id. When
        // needDelete answers false, the method reports success without opening a session.
        if (!DeleteHelper.needDelete("ClassHelperDao", prefix, true)) {
            return true;
        }
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    Query query = session.createHibernateQuery("delete from ClassHelper classHelper where classHelper.id like :id");
                    // The prefix gets '%' appended: prefix "a.b" matches ids "a.b" and "a.b.c".
                    // Through string concatenation, a null prefix becomes the pattern "null%".
                    query.setString("id", prefix + "%");
                    // The affected row count is discarded, so true comes back even when no id
                    // matched.
                    query.executeUpdate();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("delete failed", e);
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
    }

    @Override
    public boolean delete(final String id) {
        if (!DeleteHelper.needDelete("ClassHelperDao", id, false)) {
            return true;
        }
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                try {
                    // This is an exact-match delete, and an id with no row still yields true.
                    Query q = session.createHibernateQuery("delete from ClassHelper classHelper where classHelper.id= :id");
                    q.setString("id", id);
                    q.executeUpdate();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("delete uniqueKey failed", e);
                    throw new RuntimeException(e);
                }
                return true;
            }
        });
    }

    @Override
    public List<ClassHelper> find(final String prefix) {
        return HibernateTemplate.getInstance().doQuery(new AccessActionCallback<List<ClassHelper>>() {
            @Override
            public List<ClassHelper> doInServer(ResourceHolder resourceHolder) {
                DBSession session = (DBSession) resourceHolder.getResource();
                List<ClassHelper> result = null;
                try {
                    // Uses the same LIKE pattern as deletePrefix, so find returns exactly the rows
                    // that deletePrefix with the same prefix would remove.
                    Query q = session.createHibernateQuery("from ClassHelper classHelper where classHelper.id like :id");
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
}
