/*
 * Returns a connection holder for a database provider, reusing the holder bound in SyncManager
 * during a transaction or wrapping a newly opened session otherwise.
 */
package com.fr.transaction;

import com.fr.stable.db.DBProvider;
import com.fr.stable.db.session.DBSession;

/**
 * Provides the connection holder bound to a database provider.
 */
public class HibernateUtils {

    public static ConnectionHolder getConnection(DBProvider provider) {
        // A bound holder gets one more request and, if it has no session yet, a freshly opened
        // one. Both paths count one request per call, which SessionHolder.close releases before it
        // closes the session once the count reaches zero.
        ConnectionHolder connectionHolder = (ConnectionHolder) SyncManager.getResource(provider);
        if (connectionHolder != null) {
            connectionHolder.request();
            if (connectionHolder.getConnection() == null) {
                DBSession extraSession = null;
                try {
                    extraSession = provider.openSession();
                    connectionHolder.setConnection(extraSession);
                } catch (Exception e) {
                    throw new RuntimeException("cannot find extra session");
                }
            }
            return connectionHolder;
        }
        DBSession extraSession = null;
        try {
            extraSession = provider.openSession();
        } catch (Exception e) {
            throw new RuntimeException("cannot find extra session");
        }
        ConnectionHolder wrapper = new SessionHolder(extraSession);
        wrapper.request();
        return wrapper;
    }

}
