package com.fr.transaction;

import com.fr.stable.db.session.DBSession;

/**
 * <pre>
 * 	This class is just a wrapper, holding a real db session,
 *  providing some basic inteface for transnational processing.
 * </pre>
 */
public class SessionHolder implements ConnectionHolder {
	private DBSession dbSession;
	/**
	 * Counts open requests; the session closes only when close brings the count back to 0.
	 */
	private int requestCount = 0;

	public SessionHolder(DBSession dbSession) {
		this.dbSession = dbSession;
	}

	@Override
	public void request() {
		requestCount++;
	}

	@Override
	public void release() {
		requestCount--;
	}

	@Override
	public Object getConnection() {
		return dbSession;
	}

	@Override
	public void setConnection(Object connection) {
		this.dbSession = (DBSession) connection;
	}

	@Override
	public void begin() {
		dbSession.beginTransaction();
	}

	@Override
	public void commit() {
		dbSession.commitTransaction();
	}

	@Override
	public void rollback() {
		dbSession.rollbackTransaction();
	}

	@Override
	public void close() {
		release();
		// Example: two request calls need two close calls; only the second one closes the session.
		if (requestCount == 0) {
            dbSession.closeSession();
		}
	}
}
