/*
 * Contract over one Hibernate session, covering transaction control, entity writes, criteria and
 * HQL query creation, lookup by id, raw JDBC work, and flushing and clearing the session.
 * SessionManager's DBSessionImpl implements it, and DAOSessionStore keeps one instance per thread.
 */
package com.fr.stable.db.session;

import com.fr.third.org.hibernate.Criteria;
import com.fr.third.org.hibernate.Query;
import com.fr.third.org.hibernate.jdbc.Work;

import java.io.Serializable;

public interface DBSession {
	
	void beginTransaction();
	
	void commitTransaction();
	
	void rollbackTransaction();
	
	void persist(Object object) throws Exception;
	
	void delete(Object object) throws Exception;
	
	Criteria createHibernateCriteria(Class clazz) throws Exception;
	
	Query createHibernateQuery(String hql) throws Exception;
	
	<T> T findOneById(Class<T> clazz, Serializable id) throws Exception;
	
	Object merge(Object object) throws Exception;
	
	boolean isOpen();
	
	void closeSession();
	
	void doWork(Work work);
	
	void clear();
	
	void flush();
}
