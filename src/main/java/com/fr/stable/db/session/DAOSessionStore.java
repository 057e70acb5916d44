/*
 * Binds one DBSession per thread to each DBProvider and exposes it through a DAOSession and the
 * TransactionProvider calls. On a thread, the expected order is openSession or
 * openSessionWithBatch, then transaction and DAO calls, then closeSession, which empties the slot
 * so the thread can open again. DAO methods throw IllegalAccessException when the thread has no
 * open session. The transaction methods return quietly in that case. All stores built for the same
 * provider share one thread-local slot, so they see the same session on a given thread.
 */
package com.fr.stable.db.session;

import com.fr.stable.db.DBProvider;
import com.fr.stable.db.cache.SessionCache;
import com.fr.stable.db.transaction.TransactionProvider;
import com.fr.stable.db.util.QueryConditionUtil;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAOSessionStore implements TransactionProvider {
	
	private DBProvider dbProvider;
	
	/**
	 * The map is static and keyed by provider, so stores created for the same provider share one
	 * ThreadLocal. Entries are added in the constructor and never removed.
	 */
	private static Map<DBProvider, ThreadLocal<DBSession>> localSessionMap = new HashMap<DBProvider, ThreadLocal<DBSession>>();
	
	/**
	 * Each method first reads the calling thread's session for this store's provider and rejects a
	 * missing or closed one before touching the database.
	 */
	private DAOSession daoSession = new DAOSession() {
		@Override
		public void persist(Object object) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call persist without open session");
			}
			
			currentSession.persist(object);
		}
		
		@Override
		public <T> void remove(QueryCondition queryCondition, Class<T> clazz) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call remove without open session");
			}
			
			// Requiring a valid restriction stops a null or empty condition from turning into a
			// delete of every row of the type.
			if (queryCondition == null || !queryCondition.isRestrictionValid()) {
				throw new IllegalArgumentException("Cannot execute delete without restriction");
			}
			
			com.fr.third.org.hibernate.Query query = QueryConditionUtil.createHqlDeleteQuery(currentSession, clazz, queryCondition.getRestriction());
			query.executeUpdate();
			// The bulk HQL delete bypasses the entities the session has loaded. Flushing and then
			// clearing stops deleted rows from being served from the session afterwards.
			currentSession.flush();
			currentSession.clear();
		}
		
		@Override
		public <T> List<T> find(QueryCondition queryCondition, Class<T> clazz) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call find without open session");
			}
			
			// A null condition is replaced by a fresh one from QueryFactory rather than passed on
			// to the query builder.
			if (queryCondition == null) {
				queryCondition = QueryFactory.create();
			}
			
			com.fr.third.org.hibernate.Query query = QueryConditionUtil.createHqlQuery(currentSession, clazz, queryCondition);
			return query.list();
		}
		
		@Override
		public <T> List<Object> findInProjection(QueryCondition queryCondition, Class<T> clazz, String... properties) throws Exception {
			// Each property name becomes a DataColumn with a null second argument, and the
			// DataColumn overload then does the session check and runs the query.
			DataColumn[] columns = new DataColumn[properties.length];
			for (int i = 0; i < properties.length; i++) {
				columns[i] = new DataColumn(properties[i], null);
			}
			return findInProjection(queryCondition, clazz, columns);
		}

		@Override
		public <T> List<Object> findInProjection(QueryCondition queryCondition, Class<T> clazz, DataColumn... columns) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call find without open session");
			}

			if (queryCondition == null) {
				queryCondition = QueryFactory.create();
			}

			com.fr.third.org.hibernate.Query query = QueryConditionUtil.createHqlProjectionQuery(currentSession, clazz, columns, queryCondition);
			return query.list();
		}

		@Override
		public <T> T findOne(QueryCondition queryCondition, Class<T> clazz) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call find without open session");
			}
			
			// Unlike find, this method rejects a null or restriction-less condition instead of
			// taking the first row of the whole type.
			if (queryCondition == null || !queryCondition.isRestrictionValid()) {
				throw new IllegalArgumentException("Cannot execute findOne without restriction");
			}
			
			// Only the first row is fetched, and an empty result yields null rather than an
			// exception.
			com.fr.third.org.hibernate.Query query = QueryConditionUtil.createHqlQuery(currentSession, clazz, queryCondition).setMaxResults(1).setFirstResult(0);
			List<T> list = query.list();
			return list.isEmpty() ? null : list.get(0);
		}
		
		@Override
		public <T> DataList<T> findWithTotalCount(QueryCondition queryCondition, Class<T> clazz) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call find without open session");
			}
			
			if (queryCondition == null) {
				throw new IllegalArgumentException("queryCondition is required");
			}
			
			com.fr.third.org.hibernate.Query query = QueryConditionUtil.createHqlQuery(currentSession, clazz, queryCondition);
			List<T> list = query.list();
			// The count query gets a new condition holding only the original restriction, so
			// nothing else set on queryCondition shapes the total. The list query above uses the
			// full condition.
			com.fr.third.org.hibernate.Query countQuery = QueryConditionUtil.createHqlProjectionQuery(currentSession, clazz,
					new DataColumn[]{DataColumn.rowsCountColumn()}, QueryFactory.create().addRestriction(queryCondition.getRestriction()));
			
			long rows = (Long) countQuery.uniqueResult();
			return new DataList<T>().list(list).totalCount(rows);
		}
		
		@Override
		public <T> T getById(String id, Class<T> clazz) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call get without open session");
			}
			
			// A null id returns null without querying.
			if (id == null) {
				return null;
			}
			
			return currentSession.findOneById(clazz, id);
		}
		
		@Override
		public <T> void merge(T e) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call merge without open session");
			}
			
			// A null entity is ignored rather than passed to the session.
			if (e != null) {
				currentSession.merge(e);
			}
		}
		
		@Override
		public <T> long count(QueryCondition queryCondition, Class<T> clazz) throws Exception {
			DBSession currentSession = localSessionMap.get(dbProvider).get();
			if (currentSession == null || !currentSession.isOpen()) {
				throw new IllegalAccessException("Call find without open session");
			}

			// As in findWithTotalCount, only the restriction is carried into a fresh condition,
			// and a null condition becomes a fresh one from QueryFactory.
			queryCondition = queryCondition == null ? QueryFactory.create() : QueryFactory.create().addRestriction(queryCondition.getRestriction());
			com.fr.third.org.hibernate.Query countQuery = QueryConditionUtil.createHqlProjectionQuery(currentSession, clazz,
					new DataColumn[]{DataColumn.rowsCountColumn()}, queryCondition);

			return (Long) (countQuery).uniqueResult();
		}
	};
	
	public DAOSessionStore(DBProvider dbProvider) {
		this.dbProvider = dbProvider;
		// The class lock stops two stores created for a new provider from each installing a
		// ThreadLocal, which would split that provider's sessions between them.
		synchronized (DAOSessionStore.class) {
			if (localSessionMap.get(dbProvider) == null) {
				localSessionMap.put(dbProvider, new ThreadLocal<DBSession>());
			}
		}
	}
	
	@Override
	public void beginTransaction() {
		DBSession currentSession = localSessionMap.get(dbProvider).get();
		if (currentSession == null || !currentSession.isOpen()) {
			return;
		}
		
		currentSession.beginTransaction();
	}
	
	@Override
	public void commitTransaction() {
		DBSession currentSession = localSessionMap.get(dbProvider).get();
		if (currentSession == null || !currentSession.isOpen()) {
			return;
		}
		
		currentSession.commitTransaction();
	}
	
	@Override
	public void rollbackTransaction() {
		DBSession currentSession = localSessionMap.get(dbProvider).get();
		if (currentSession == null || !currentSession.isOpen()) {
			return;
		}
		
		currentSession.rollbackTransaction();
	}

	public DAOSession getDAOSession() {
		return daoSession;
	}
	
	@Override
	public void openSession() throws Exception {
		// Any session still in the slot blocks opening, even a closed one, until closeSession
		// removes it.
		assertNoValidSession();
		localSessionMap.get(dbProvider).set(dbProvider.openSession());
	}
	
	@Override
	public void openSessionWithBatch() throws Exception {
		assertNoValidSession();
		localSessionMap.get(dbProvider).set(dbProvider.openSessionWithBatch());
	}
	
	@Override
	public void closeSession() {
		DBSession currentSession = localSessionMap.get(dbProvider).get();
		if (currentSession != null && currentSession.isOpen()) {
			currentSession.closeSession();
		}
		// The slot is removed even when the session was already closed. SessionCache is then told
		// to invalidate its local cache for this provider.
		localSessionMap.get(dbProvider).remove();
		SessionCache.invalidateLocalCache(dbProvider);
	}
	
	private void assertNoValidSession() {
		DBSession currentSession = localSessionMap.get(dbProvider).get();
		if (currentSession != null) {
			throw new RuntimeException("A db session of this thread is already exist");
		}
	}
}
