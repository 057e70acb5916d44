/*
 * Lazily created singleton that runs a callback against a config-database session and releases the
 * connection afterwards.
 */
package com.fr.config.dao;

import com.fr.config.BaseDBEnv;
import com.fr.stable.db.session.DBSession;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.transaction.ConnectionHolder;
import com.fr.transaction.HibernateUtils;

/**
 * 负责配置数据库的连接
 */
public class HibernateTemplate {

    public static HibernateTemplate getInstance() {
        return InstanceHolder.instance;
    }

    public <T> T doQuery(AccessActionCallback<T> cb) {
        ConnectionHolder conRes = null;
        DBSession dbSession = null;
        try {
            // The session reaches the callback through a ResourceHolder whose getResource returns
            // it. The connection is closed in finally, whether the callback returns or throws.
            conRes = HibernateUtils.getConnection(BaseDBEnv.getDBContext());
            dbSession = (DBSession) conRes.getConnection();
            final DBSession finalDbSession = dbSession;

            return cb.doInServer(new ResourceHolder() {

                @Override
                public Object getResource() {
                    return finalDbSession;
                }
            });
        } finally {
            if (conRes != null) {
                conRes.close();
            }
        }
    }

    /**
     * Holder-class idiom: class initialization builds the instance once, on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        static final HibernateTemplate instance = new HibernateTemplate();
    }
}
